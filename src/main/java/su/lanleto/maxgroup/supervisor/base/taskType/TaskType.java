/*
 * Groups tasks under a numeric type whose title is a fixed label for ids 1 to 6 and "---" for any
 * other id.
 */
package su.lanleto.maxgroup.supervisor.base.taskType;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.base.task.Task;
import su.lanleto.maxgroup.supervisor.message.MessageItem;

public class TaskType implements MessageItem {
    public int Id;
    private List<Task> taskList;

	public TaskType(int __id) { Id = __id; }

    /**
     * The list is created on the first add, so getTasks returns null until a task has been added.
     */
    public void add(Task __task) {
	    if (taskList == null)
	        taskList = new ArrayList<>();
	    taskList.add(__task);
    }

    public String titleOfItem() {
        String title;
        switch (Id) {
            case 1: title = "Планограмма"; break;
            case 2: title = "АЕР"; break;
            case 3: title = "Ассортимент"; break;
            case 4: title = "ДМП"; break;
            case 5: title = "Промо"; break;
            case 6: title = "Задачи"; break;
            default: title = "---";
        }
        return title;
    }

    public List<Task> getTasks() { return taskList; }
}
