/*
 * Holds the one ORMLite DatabaseHelper of the process: setHelper obtains it through
 * OpenHelperManager and releaseHelper gives it back and clears the field. getHelper returns null
 * before setHelper and after release.
 */
package su.lanleto.maxgroup.supervisor.base;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * The one DatabaseHelper of the process, set by the application.
 */
public class HelperFactory {
    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
