/*
 * Task record stored in the newtask table and shown as a two-column list row, with static helpers
 * that query, delete and upload tasks. Upload is sequential: toSendNotSentTasks loads unsent tasks
 * into a static list, sendNextTask sends the head of that list, removes it on success and calls
 * itself again, and finishSend reports the result and clears the static callback and list. A
 * second run started before the first ends replaces that shared state. A task's status moves from
 * not sent to sent only after the server call succeeds.
 */
package su.lanleto.maxgroup.supervisor.base.newTask;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.base.HelperFactory;
import su.lanleto.maxgroup.supervisor.base.dao.NewTaskDAO;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

@DatabaseTable(tableName = "newtask")
public class NewTask implements ObjectOfCustomList
{
  /**
   * Column names used by NewTaskDAO queries; no columnName is set on the fields, so each constant
   * has to match its field name below.
   */
  public static final String STATUS_FIELD_NAME = "status";
  public static final String MERCH_ID_FIELD_NAME = "merch_id";
  public static final String OUTLET_ID_FIELD_NAME = "outlet_id";
  public static final String TEXT_FIELD_NAME = "text";
  public static final String PROJECT_ID_FIELD_NAME = "project_id";
  public static final String TYPE_FIELD_NAME = "type";
  public static final String ID_FIELD_NAME = "Id";
  public static final String END_DATE_FIELD_NAME = "end_date";
  public static final String PATH_TO_PHOTO_FIELD_NAME = "pathToPhoto";
  public static final String PHOTO_REQUIRED_FIELD_NAME = "photo_required";
  
  private static final byte STATUS_NOTSENT = 0;
  private static final byte STATUS_SENT = 1;
  
  /**
   * The key is assigned at construction from SharedFunctions rather than by the database, so
   * create inserts the row with this value.
   */
  @DatabaseField(dataType = DataType.LONG, canBeNull = false, id =true )
  public long Id = SharedFunctions.getNextUnicNumber();
  
  @DatabaseField(canBeNull = false, dataType = DataType.LONG)
  public long merch_id;
  @DatabaseField(canBeNull = false, dataType = DataType.LONG)
  public long outlet_id;
  @DatabaseField(canBeNull = false, dataType = DataType.LONG)
  public long project_id;
  @DatabaseField(canBeNull = false, dataType = DataType.STRING)
  public String text;
  @DatabaseField(dataType = DataType.INTEGER)
  public int type;
  @DatabaseField(canBeNull = false, dataType = DataType.LONG)
  public long end_date;
  @DatabaseField(dataType = DataType.STRING)
  public String pathToPhoto;
  @DatabaseField(dataType = DataType.BOOLEAN)
  public boolean photo_required;
  /**
   * New tasks start as not sent (0); updateStatusToSent moves them to 1.
   */
  @DatabaseField(dataType = DataType.BYTE)
  public byte status = STATUS_NOTSENT;
  
  /**
   * Returns false instead of throwing when the insert fails.
   */
  public Boolean createRecordInBase() {
		Boolean _result=true;
		try {
			HelperFactory.getHelper().getNewTaskDAO().create(this);
		} catch (SQLException e) {
			_result=false;
			e.printStackTrace();
		}
		return _result;
  }

@Override
public String titleOfItem(int __index) {
	String _result;
    // Column 0 is the task text and column 1 the send-status label; any other index yields null.
    switch (__index) {
	    case 0:
	    	_result = text;
	    	break;
	    case 1:
	    	_result = (status == STATUS_SENT)? "отправлена" : "не отправлена";
	    	break;
	    default:
	    	_result = null;
	    	break;
    }
    
    return _result;
}

@Override
public Integer colorOfBackground() {
	return null;
}

@Override
public Long getIdForFilterType(int __type) {
	return null;
}

@Override
public boolean checkFilter(Map<Integer, Object> __filter_map,
		boolean __checkBoxCheked) {
	return false;	
}

public void removeFromBase() {
	try {
		NewTaskDAO newTaskDAO = HelperFactory.getHelper().getNewTaskDAO();
		DeleteBuilder<NewTask, Integer> deleteBuilder = newTaskDAO.deleteBuilder();
		deleteBuilder.where().eq(NewTask.ID_FIELD_NAME, Id);
		deleteBuilder.delete();
	} catch (SQLException e) {
		e.printStackTrace();
	}
}

/**
 * Photo files are deleted first, because once the rows are gone the sent tasks and their paths can
 * no longer be queried.
 */
public static void removeAllSentTasks() {
	List<NewTask> list = getNewTasks(STATUS_SENT);
	for (NewTask newTask : list)
	{
		newTask.removePhoto();
	}
	
	try {
		NewTaskDAO newTaskDAO = HelperFactory.getHelper().getNewTaskDAO();
		DeleteBuilder<NewTask, Integer> deleteBuilder = newTaskDAO.deleteBuilder();
		deleteBuilder.where().eq(NewTask.STATUS_FIELD_NAME, STATUS_SENT);
		deleteBuilder.delete();
	} catch (SQLException e) {
		e.printStackTrace();
	}
}

private void removePhoto() {
	// Tasks without a photo have no file to delete
	if (pathToPhoto == null)
		return;
	File file = new File (pathToPhoto);
	if (file.exists())
		file.delete();
}

private void updateStatusToSent() {
	try {
		HelperFactory.getHelper().getNewTaskDAO().updateStatus(Id, STATUS_SENT);
	} catch (SQLException e) {
		e.printStackTrace();
	}
}

private static ServerApi.API_complete complete; 
/**
 * When nothing is unsent, the notice is shown and sendNextTask then finds the empty list and
 * reports success straight away.
 */
public static void toSendNotSentTasks(ServerApi.API_complete __complete) {
	complete = __complete;
	newTaskListForSend = getNewTasks(STATUS_NOTSENT);
	
	if (newTaskListForSend.size() == 0)
		Message.showOk("Данных для передачи нет");
	
	sendNextTask();
}

private static List<NewTask> newTaskListForSend;
private static void sendNextTask() {
	if (newTaskListForSend.size() == 0) {
		finishSend();
		return;
	}
	// Always sends the head of the list; on success that task is removed so the next call picks up
	// the following one, and on the first failure the run stops with the remaining tasks still
	// queued.
	final NewTask newTask = newTaskListForSend.get(0);
	newTask.sendToServer(new ServerApi.API_complete() {
		
		@Override
		public void complete(Boolean __success, String __message,
				boolean is_auth_failed) {
			if (__success) {
				newTaskListForSend.remove(newTask);
				sendNextTask();
			} else {
				finishSend();
			}
				
		}
	});
}

/**
 * Reports success only when every task was sent, and clears the shared state so the next run
 * starts fresh.
 */
private static void finishSend() {
	complete.complete(newTaskListForSend.size() == 0, null, false);
	complete = null;
	newTaskListForSend = null;
}

/**
 * The local status is updated only on success and before the caller's callback runs, so a callback
 * that reloads tasks already sees the new status.
 */
public void sendToServer(final ServerApi.API_complete __complete) {
	ServerApi.project_add_task(this, new ServerApi.API_complete() {
		
		@Override
		public void complete(Boolean __success, String __message,
				boolean is_auth_failed) {
			if (__success)
				updateStatusToSent();
			__complete.complete(__success, __message, is_auth_failed);
		}
	});
}

/**
 * Returns null rather than an empty list when the query throws.
 */
public static List<NewTask> getNewTasks(long __merch_id, long __project_id, long __outlet_id) {
	List<NewTask> _result;
	try {
		_result = HelperFactory.getHelper().getNewTaskDAO().getNewTasks(__merch_id, __project_id, __outlet_id);
	} catch (SQLException e) {
		e.printStackTrace();
		_result=null;
	}
	return _result;
}

public static List<NewTask> getNewTasks(byte __status) {
	List<NewTask> _result;
	try {
		_result = HelperFactory.getHelper().getNewTaskDAO().getNewTasks(__status);
	} catch (SQLException e) {
		e.printStackTrace();
		_result=null;
	}
	return _result;
}

}
