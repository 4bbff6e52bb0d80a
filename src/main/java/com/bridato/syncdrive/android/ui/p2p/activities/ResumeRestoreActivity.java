/*
 * Dialog-style screen with a title and two buttons, in the first and third slots, all labelled
 * from string resources. Both buttons use this activity as their listener, and onClick finishes
 * the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

public class ResumeRestoreActivity extends Activity implements View.OnClickListener{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z);

		DialogTitle title = (DialogTitle) findViewById(R.id.bJ);
        title.setTitle(R.string.dW);

		findViewById(R.id.R);

		DialogButtons buttons = (DialogButtons) findViewById(R.id.w);
		buttons.setThirdButton(getString(R.string.dU), this);
		buttons.setFirstButton(getString(R.string.dV), this);


	}

	@Override
	public void onClick(View v) {
		// Every button closes the screen
		finish();
	}
}
