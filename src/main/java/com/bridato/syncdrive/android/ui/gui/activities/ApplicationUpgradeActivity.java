/*
 * Screen that tells the user an app update is available and offers a button to get it. The
 * mandatory_update extra decides whether it shows as mandatory or optional. The update address
 * comes from the failure.updUrl extra; when it is present, pressing the button opens it with an
 * ACTION_VIEW intent, and the screen finishes either way. The back key does not just close this
 * screen: it marks the whole app as exiting and finishes every activity.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;

public class ApplicationUpgradeActivity extends MainActivity implements Constants {
	String updateUrl = null;
    boolean mandatoryUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mLog.d("gui.activities.ApplicationUpgradeActivity", "onCreate(), class name: %s", getClass().getName());
		setContentView(R.layout.application_upgrade);

        mLog.d("gui.activities.ApplicationUpgradeActivity", "initView()");
        Button genericButton = (Button) findViewById(R.id.upgrade_button);
        genericButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.d("gui.activities.ApplicationUpgradeActivity", "onClick()" + v.getId());
                // With no URL the press only finishes the screen; the instrumentation event is
                // tagged just when a URL is opened.
                if(v.getId() == R.id.upgrade_button && updateUrl != null) {
                    mInstrumentationManager.tagEvent("MandatoryUpdateActionTaken");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    startActivity(intent);
                }
                ApplicationUpgradeActivity.this.finish();
            }
        });

        TextView body = (TextView) findViewById(R.id.upgrade_message);

        // This defaults to false, so an intent without the extra shows the optional-update text.
        mandatoryUpdate = getIntent().getBooleanExtra("mandatory_update", false);
        if(!mandatoryUpdate) {
            body.setText(R.string.optional_update_message);
        } else {
            body.setText(R.string.mandatory_update_message);
        }
		if(getIntent().hasExtra("failure.updUrl")){
            updateUrl = getIntent().getStringExtra("failure.updUrl");
		}else{
            mLog.d("gui.activities.ApplicationUpgradeActivity", "onCreate(), mandatory update url not found");

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		beginInstrumentation("MandatoryUpdateScreen");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed by returning true, so the default back handling does not run.
			// The app is flagged as exiting locally first, then the shared EXITING state that
			// BaseActivity checks in onCreate and onResume is set, and only then are all
			// activities closed.
			markExiting(true);
			mApiConfigManager.setApplicationState(ApplicationState.EXITING);
			finishAllActivities();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
