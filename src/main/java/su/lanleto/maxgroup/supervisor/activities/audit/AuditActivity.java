/*
 * Audit menu screen with territory and merchandiser buttons; each one disables both buttons before
 * opening the next screen. A third button, for projects, has an empty listener and is hidden. Back
 * always leads to the home screen.
 */
package su.lanleto.maxgroup.supervisor.activities.audit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.territoryMap.TerMapsActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class AuditActivity extends CommonActivity {
	private Button territoryButton;
	private Button merchandiserButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);

        territoryButton = (Button) findViewById(R.id.territoryButton);
        territoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabling first means a second tap on either button does nothing while the
                // territory map opens.
                disableButtons();
                TerMapsActivity.show();
            }
        });
        merchandiserButton = (Button) findViewById(R.id.merchandiserButton);
        merchandiserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                disableButtons();
                ServerApi.test();
                showActivity(SelectMerchActivity.class);
            }
        });
        Button projectButton = (Button) findViewById(R.id.projectButton);
        projectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        projectButton.setVisibility(View.GONE);
	}

    /**
     * Nothing in this class enables these two buttons again.
     */
    private void disableButtons(){
        territoryButton.setEnabled(false);
        merchandiserButton.setEnabled(false);
    }

    /**
     * Replaces the default back handling, since super is not called: it shows the home screen
     * instead.
     */
    @Override
    public void onBackPressed() {
        showActivity(HomeActivity.class);
    }
}
