package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;

@SuppressLint("Registered")
public class MCTOTGDeviceStartupActivity extends RootActivity {

	protected static final String logTag = MCTOTGDeviceStartupActivity.class.getSimpleName();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLog.verbose(logTag, "USB Device Launch");


		// Save off for later use
		SyncDriveApplication.attachedUsbDevice = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);

		// Splash starts only if this is the task root or on an Lge device.
		// Otherwise this activity just closes over the existing task.
		if (isTaskRoot() || isLgeDevice()) {
			startActivity(new Intent(this, MCTGenericSplashStartupActivity.class));
		}
		finish();
	}
}
