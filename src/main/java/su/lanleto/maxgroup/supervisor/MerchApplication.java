package su.lanleto.maxgroup.supervisor;

import android.app.Application;
import android.content.Context;

import su.lanleto.maxgroup.supervisor.base.HelperFactory;

/**
 * Keeps the application context for the static helpers and opens the database helper.
 */
public class MerchApplication extends Application {
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HelperFactory.setHelper(context);
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelper();
        super.onTerminate();
    }
}
