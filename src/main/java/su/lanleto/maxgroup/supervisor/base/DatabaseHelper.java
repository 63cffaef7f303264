/*
 * ORMLite helper for the local SQLite file, which holds only the NewTask table. Creation builds
 * that table, and any version change drops and rebuilds it, so stored rows are lost. The NewTask
 * DAO is created once per helper and then reused.
 */
package su.lanleto.maxgroup.supervisor.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import su.lanleto.maxgroup.supervisor.base.dao.NewTaskDAO;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	 
 // name of the database file
	private static final String DATABASE_NAME = "myappname.db";
 
 // any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 6;
 
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	private NewTaskDAO newTaskDAO = null;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
 
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
	  
		try {
			TableUtils.createTable(connectionSource, NewTask.class);
		} catch (SQLException e) {
			Log.e(TAG,"error creating DB " + DATABASE_NAME);
			// Rethrown unchecked because the overridden callback does not declare SQLException.
			throw new RuntimeException(e);
		}
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// true makes the drop ignore errors, so upgrading still works when the table is
			// missing.
			TableUtils.dropTable(connectionSource, NewTask.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG,"error upgrading db "+DATABASE_NAME+"from ver "+oldVer);
			throw new RuntimeException(e);
		}
	}
	
	public void recreateAllTables() {
		// Calls onUpgrade directly; its version arguments are only used in the error log, so 0, 0
		// just wipes and recreates the table.
		this.onUpgrade(this.getWritableDatabase(), this.getConnectionSource(), 0, 0);
	}
	
	public NewTaskDAO getNewTaskDAO () throws SQLException {
		if(newTaskDAO == null) {
			newTaskDAO = new NewTaskDAO(getConnectionSource(),NewTask.class);
        }
        return newTaskDAO;
	}
	
	@Override
	public void close() {
		super.close();
	}
}
