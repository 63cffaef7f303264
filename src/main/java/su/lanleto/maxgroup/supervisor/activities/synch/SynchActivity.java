/*
 * Sync screen where only the send and store-update buttons stay visible, while the other two are
 * hidden and have empty handlers. Sending wraps NewTask.toSendNotSentTasks between a
 * CommonProgress show and a hide in its completion callback, and back navigation goes to
 * HomeActivity.
 */
package su.lanleto.maxgroup.supervisor.activities.synch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class SynchActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synch);

		Button B_fullChange = (Button) findViewById(R.id.B_fullChange);
		B_fullChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		// Hidden, so its empty handler never fires.
		B_fullChange.setVisibility(View.GONE);
		
		final Button B_sendData = (Button) findViewById(R.id.B_sendData);
		B_sendData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Disabled so repeated taps cannot start parallel sends, until this run completes.
				B_sendData.setEnabled(false);
				CommonProgress.show();
				
				// The callback hides progress and re-enables the button whatever __success
				// reports, which keeps show and hide balanced; the message and auth flag are
				// ignored here.
				NewTask.toSendNotSentTasks(new ServerApi.API_complete() {
					@Override
					public void complete(Boolean __success, String __message, boolean __authFailed) {
						CommonProgress.hide();
						B_sendData.setEnabled(true);
					}
					
				});
				
				
			}
		});
		
		Button B_getData = (Button) findViewById(R.id.B_getData);
		B_getData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		B_getData.setVisibility(View.GONE);
		
		Button B_updateApp = (Button) findViewById(R.id.B_updateApp);
		B_updateApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateApp();
				
			}
		});
	}
	
	/**
	 * Open the app's page in the store
	 */
	private void updateApp() {
	    String appPackageName = getPackageName();
	    try {
	        // The market scheme opens the store app, and when no app can handle it,
	        // ActivityNotFoundException sends the user to the web store page instead.
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	    } catch (ActivityNotFoundException anfe) {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so this activity is not simply finished and instead
		// asks the inherited showActivity for HomeActivity.
		showActivity(HomeActivity.class);
	}
}
