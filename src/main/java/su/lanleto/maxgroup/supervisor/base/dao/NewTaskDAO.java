/*
 * Database access for NewTask rows through ORMLite: one method rewrites the status column of a
 * single row by Id, and two build WHERE-equality queries, one matching merchant, project and
 * outlet together and one matching status alone. NewTask calls these through the helper's DAO and
 * turns their SQLException into a logged error.
 */
package su.lanleto.maxgroup.supervisor.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;

public class NewTaskDAO extends BaseDaoImpl<NewTask, Integer> {

    public NewTaskDAO(ConnectionSource connectionSource,
                      Class<NewTask> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    
    /**
     * Issues a single UPDATE that sets only the status column on the row whose Id equals __id; the
     * row's other columns are left unchanged.
     */
    public void updateStatus(long __id, byte __status) throws SQLException {
    	UpdateBuilder<NewTask, Integer> updateBuilder = updateBuilder();
    	updateBuilder.where().eq(NewTask.ID_FIELD_NAME, __id);
        updateBuilder.updateColumnValue(NewTask.STATUS_FIELD_NAME, __status);
        updateBuilder.update();    	
    }

    public List<NewTask> getNewTasks(long __merch_id, long __project_id, long __outlet_id) throws SQLException {
        QueryBuilder<NewTask, Integer> queryBuilder = queryBuilder();
        // The three conditions are joined with and(), so only rows matching merchant, project and
        // outlet at the same time are returned.
        queryBuilder.where()
        	.eq(NewTask.MERCH_ID_FIELD_NAME, __merch_id).and()
        	.eq(NewTask.PROJECT_ID_FIELD_NAME, __project_id).and()
        	.eq(NewTask.OUTLET_ID_FIELD_NAME, __outlet_id);

        PreparedQuery<NewTask> preparedQuery = queryBuilder.prepare();
        List<NewTask> list = query(preparedQuery);
        return list;
    }

    public List<NewTask> getNewTasks(byte __status) throws SQLException {
        QueryBuilder<NewTask, Integer> queryBuilder = queryBuilder();
        queryBuilder.where()
        	.eq(NewTask.STATUS_FIELD_NAME, __status);
        PreparedQuery<NewTask> preparedQuery = queryBuilder.prepare();
        List<NewTask> list = query(preparedQuery);
        return list;
    }

}
