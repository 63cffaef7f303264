/*
 * Base class for the app's screens that records in static fields which activity is in the
 * foreground and which one has just paused, so static helpers elsewhere can get a Context or start
 * a screen without holding a reference. onResume and onActivityResult register the activity
 * through setActivity(this), and onPause calls setActivity(null), which moves it to
 * _previousActivity. showActivity raises showNewActivity before starting the next screen, so the
 * following setActivity call finishes the screen being left. Until setCustomerActive has been
 * called, any activity other than LoginActivity that registers is sent back to LoginActivity.
 */
package su.lanleto.maxgroup.supervisor.activities.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.selectphoto.SelectPhoto;

public abstract class CommonActivity extends Activity {

	/**
	 * Raised by showActivity and cleared once the new activity registers; while it is true,
	 * setActivity finishes the screen being left, so screens opened through showActivity replace
	 * each other instead of stacking.
	 */
	static private boolean showNewActivity = false;
	//Признак того, что контрагент задан (после входа)
	static private String _customerActive;
	/**
	 * _currentActivity is the resumed screen and _previousActivity is the one that paused before
	 * the next resumes; each non-redirect setActivity call leaves at most one of them non-null.
	 */
	static private Activity _currentActivity, _previousActivity;

	/**
	 * Falls back from the resumed activity, to the just-paused one, to the application context, so
	 * callers still get a Context between one screen's onPause and the next one's onResume.
	 */
	public static Context getCurrentContext() {
		if (_currentActivity != null)
			return _currentActivity;
		if (_previousActivity != null)
			return _previousActivity;
		return MerchApplication.getAppContext();
	}

	/**
	 * Returns null when neither field is set.
	 */
	public static Activity getCurrentActivity() {
		if (_currentActivity == null) {
			return _previousActivity;
		}
		return _currentActivity;
	}

    /**
     * The NEW_TASK flag is needed because the activity is started from the application context,
     * not from an activity.
     */
    private static void returnToLoginActivity() {
        Intent intent=new Intent(MerchApplication.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MerchApplication.getAppContext().startActivity(intent);
    }

	/**
	 * Trace of showActivity(B) from A: A pauses, giving previous=A and current=null; B resumes
	 * with the flag raised, so A is finished, then current=B, previous=null and the flag is
	 * cleared.
	 */
	public static void setActivity(Activity ctx) {
        //Если есть активити, это не форма логина и не задан контрагент
        if (ctx != null && !ctx.getClass().equals(LoginActivity.class) && _customerActive == null){
                // In this branch the registration fields are left unchanged.
                Message.showOk("test error 333 !!!!!");
            returnToLoginActivity();
        }else {
            //Закрытие предыдущей формы
            if (_previousActivity != null
                    && _previousActivity != ctx
                    && _previousActivity != _currentActivity
                    && showNewActivity) {
                _previousActivity.finish();
            }
            if (ctx == null) {
                CommonProgress.hideBeforeSwitchingIfNeed();
                _previousActivity = _currentActivity;
                _currentActivity = null;
            } else {
                // Handles a new screen registering while the old one is still recorded as current,
                // because it was never unregistered by onPause.
                if (_currentActivity != null && _currentActivity != ctx && _previousActivity != _currentActivity && showNewActivity) {
                    _currentActivity.finish();
                }
                _currentActivity = ctx;
                _previousActivity = null;
                showNewActivity = false;
                CommonProgress.showAfterSwitchingIfNeed();
            }

            // Alerts are rebuilt only when there is a foreground activity to show them on.
            if (_currentActivity != null)
                Message.recreateAlerts();
        }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setActivity(null);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while CommonProgress.lockScreen() returns true.
		if (!CommonProgress.lockScreen()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActivity(this);
	}

	/**
	 * Does nothing when no activity is resumed. The Intent is built from the current activity, so
	 * no NEW_TASK flag is needed.
	 */
	public static void showActivity(Class __classOfActivity) {
		if (_currentActivity != null) {
			showNewActivity = true;
			Intent intent = new Intent(_currentActivity, __classOfActivity);
			_currentActivity.startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, so the activity is registered here to be current
		// while the photo handlers process the result.
		setActivity(this);
		//Фотки
		//Обработка результат вне активити
		CameraIntend.onActivityResult(requestCode, resultCode, data);
		SelectPhoto.onActivityResult(requestCode, resultCode, data);
	}

	public static void setCustomerActive() {
		// Only non-null is checked, in setActivity; the string's content is never read.
		_customerActive = "_customerActive";
	}
}
