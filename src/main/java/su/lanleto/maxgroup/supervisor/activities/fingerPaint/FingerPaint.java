/*
 * Builds a merchandiser task from a photo and a drawing on it, then saves it and offers to send it
 * to the server. The static entry point lists the current merchandiser's tasks for the current
 * project and outlet. Its continue button asks for a photo from the gallery or the camera, stores
 * the file in the static field and opens this activity. The create button here checks the text,
 * asks for a type and whether a photo is required, then saves the task locally. Every finishing
 * path clears the form and shows the task list again.
 */
package su.lanleto.maxgroup.supervisor.activities.fingerPaint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;
import su.lanleto.maxgroup.supervisor.base.taskType.TaskType;
import su.lanleto.maxgroup.supervisor.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.supervisor.cameraIntend.CameraIntendResult;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageItem;
import su.lanleto.maxgroup.supervisor.message.MessageItemResponse;
import su.lanleto.maxgroup.supervisor.message.MessageResponse;
import su.lanleto.maxgroup.supervisor.selectphoto.SelectPhoto;
import su.lanleto.maxgroup.supervisor.selectphoto.SelectPhotoResult;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class FingerPaint extends GraphicsActivity
{
	private TextView tv_taskText;
	private PaintView pv_taskImage;
	
	/**
	 * Static so the photo picked in createTask survives the start of this activity; it is assigned
	 * just before FingerPaint is opened and is not cleared anywhere in this class.
	 */
	public static File file;
	
	public static void showListOfNewTasks()
	{
		showListOfNewTasks_pr();
	}
	
	private static void showListOfNewTasks_pr()
	{
		// Reads shared static state, so a current merchandiser, project and visit must already be
		// set before the list is shown.
		long merch_id = SelectMerchActivity.currentMerch.Id;
		long project_id = MainBase.currentProject.Id;
		long outlet_id = MainBase.getCurrentVisit().outlet_id;
		List<NewTask> newTaskList = NewTask.getNewTasks(merch_id, project_id, outlet_id);
		
		DataOfCustomList newDataOfCustomList = new DataOfCustomList();
		newDataOfCustomList.listOfObjects = newTaskList;
		// Only the continue and back callbacks do anything; tapping a row or a row button is
		// ignored.
		newDataOfCustomList.resultOfCustomList = new ResultOfCustomList()
		{
			// 1. Нажатие на строку
		    @Override
			public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter){};
			// 2. Нажатие кнопки на строке
		    @Override
			public void buttonOnItemPress(ObjectOfCustomList __ObjectOfCustomList, RowCustomListAdapter __RowCustomAdapter){};
			// 3. Нажатие кнопки Продолжить
		    @Override
			public void buttonContinuePress()
		    {
		    	createTask();
		    };
			//4. Нажатие кнопки Назад
		    @Override
			public void buttonBackPress()
		    {
		    	CommonActivity.showActivity(VisitActivity.class);
		    }
		};
		newDataOfCustomList.title = "Задачи мерчендайзеру";
		// The continue-button mask makes the "add task" action available, and it leads to
		// createTask.
		newDataOfCustomList.typeOfCustomList = CustomList.MASK_SHOW_BUTTON_CONTINUE;
		newDataOfCustomList.nameOfContinueButton = "Добавить задачу";
		newDataOfCustomList.showHeader = false;
		
		// Two columns: the task text takes a weight of 2 and the status has a fixed width of 100.
		List<ColumnData> columnDatas = new ArrayList<ColumnData>();
		ColumnData columnData;
		
		columnData = new ColumnData();
		columnData.title = "Задача";
		columnData.weight = 2;
		columnDatas.add(columnData);
		
		columnData = new ColumnData();
		columnData.title = "Статус";
		columnData.width = 100;
		columnDatas.add(columnData);
		
		newDataOfCustomList.columnDatas =  columnDatas;
		
		CustomList.show(newDataOfCustomList);
	}
    
	private static void createTask()
	{
		// Both choices end the same way: a picked or captured file is stored in the static field
		// and FingerPaint opens. A cancelled pick changes nothing and opens nothing.
		Message.show("Для новой задачи необходимо фото.", "Выбрать фото", new MessageResponse()
		{
			@Override
			public void buttonPress(String __EditText)
			{
				SelectPhoto.getPhoto(new SelectPhotoResult()
				{
					@Override
					public void onComplete(File __file, boolean __canceled)
					{
						if (!__canceled)
						{
							file = __file;
							CommonActivity.showActivity(FingerPaint.class);
						}
					}
				});
			}
		}, "Сделать фото", new MessageResponse()
		{
			@Override
			public void buttonPress(String __EditText)
			{
				CameraIntend.getPhoto(new CameraIntendResult()
				{
					@Override
					public void onComplete(File __file, boolean __canceled)
					{
						if (!__canceled)
						{
							file = __file;
							CommonActivity.showActivity(FingerPaint.class);
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_paint);
		pv_taskImage = (PaintView) findViewById(R.id.pv_taskImage);
		Button b_createTask = (Button) findViewById(R.id.b_createTask);
		b_createTask.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String text = tv_taskText.getText().toString();
				// An empty task text stops here with a message, so the type and photo questions
				// are only asked once there is text to send.
				if (text == null || text.length() == 0)
				{
					Message.showOk("Отсутствует текст задачи!");
					return;
				}
				showTypeList();
			}
		});
		Button b_reset = (Button) findViewById(R.id.b_reset);
		b_reset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset clears the drawing and then goes back to the task list without saving
				// anything.
				clearData();
				showListOfNewTasks_pr();
			}
		});
		// This is looked up after the listeners are attached, which works because the field is
		// only read when a button is clicked.
		tv_taskText = (TextView) findViewById(R.id.tv_taskText);
	}
	
	private void clearData()
	{
		// Clears the drawing and then drops the view reference.
		pv_taskImage.clearData();
		pv_taskImage = null;
	}
	
	private void showTypeList()
	{
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		// Builds the type choices from ids 1 to 6; the id picked is passed on as the task's type.
		for (int i = 1; i <= 6; i++)
		{
			TaskType taskType = new TaskType(i);
			taskTypeList.add(taskType);
		}
		
		Message.showWithItems("Выберите тип", taskTypeList, new MessageItemResponse()
		{
			@Override
			public void itemSelected(MessageItem __messageItem)
			{
				TaskType taskType = (TaskType) __messageItem;
				final long type_id = taskType.Id;
				// Both answers send the same type id; the answer only sets photo_required.
				Message.showYesAndNo("При выполнении задачи необходимо сделать фото?", new MessageResponse()
				{
					@Override
					public void buttonPress(String __EditText)
					{
						sendNewTask(type_id, true);
					}
				}, new MessageResponse()
				{
					@Override
					public void buttonPress(String __EditText)
					{
						sendNewTask(type_id, false);
					}
				});
			}
		}, null, null, null, null);
	}
	
	private void sendNewTask(final long __type_id, final boolean __photo_required)
	{
		// The progress indicator stays up until one of the two send choices below finishes.
		CommonProgress.show();
		
		// A one-shot timer runs the body once after 2000 ms; cancelling it inside the task lets
		// the timer thread end.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				
				// TimerTask runs on a background thread, so view reads and dialogs are moved to
				// the UI thread of whichever activity is current.
				CommonActivity.getCurrentActivity().runOnUiThread(new Runnable() 
				{
				    public void run()
				    {
				    	long merch_id = SelectMerchActivity.currentMerch.Id;
						long project_id = MainBase.currentProject.Id;
						long outlet_id = MainBase.getCurrentVisit().outlet_id;
				    	
						final NewTask newTask = new NewTask();
						
						// The drawing is written to a file, and that file's path becomes the
						// task's photo path.
						File imageFile = pv_taskImage.saveToFile();
						
						newTask.pathToPhoto = imageFile.getPath();
						newTask.merch_id = merch_id;
						newTask.project_id = project_id;
						newTask.type = (int) __type_id;
						newTask.text = tv_taskText.getText().toString();
						newTask.end_date = -1;
						newTask.photo_required = __photo_required;
						newTask.outlet_id = outlet_id;
						// The record is stored locally before the send question, so choosing
						// "later" still keeps the task.
						newTask.createRecordInBase();
						
						Message.show("Передать задачу на сервер?", "Сейчас", new MessageResponse()
						{
							@Override
							public void buttonPress(String __EditText)
							{
								newTask.sendToServer(new ServerApi.API_complete()
								{	
									@Override
									public void complete(Boolean __success, String __message, boolean __authFailed)
									{
										CommonProgress.hide();
										clearData();
										showListOfNewTasks_pr();
									}
								});
							}
						}, "Потом", new MessageResponse()
						{
							@Override
							public void buttonPress(String __EditText)
							{
								CommonProgress.hide();
								clearData();
								showListOfNewTasks_pr();
							}
						});
				    }
				});
			}
		}, 2000L);
	}
}
