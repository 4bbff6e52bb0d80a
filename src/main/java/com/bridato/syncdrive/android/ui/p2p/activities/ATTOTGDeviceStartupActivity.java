/*
 * Entry point for a USB device attach. It stores the UsbDevice from the intent's EXTRA_DEVICE in
 * SyncDriveApplication.attachedUsbDevice, where the landing screens look for it, then finishes
 * itself.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;

@SuppressLint("Registered")
public class ATTOTGDeviceStartupActivity extends RootActivity {
	
	protected static final String logTag = "ATTOTGDeviceStartupActivity";
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLog.d(logTag, "USB Device Launch");
		Intent handlerIntent = getIntent();
		SyncDriveApplication.attachedUsbDevice = (UsbDevice) handlerIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

		// The splash startup is launched only when this activity is the task's root or isLgeDevice
		// is true. In every case the activity then finishes.
		if (isTaskRoot() || isLgeDevice()) {
			Intent intent = new Intent(this, ATTSplashStartupActivity.class);
		
			startActivity(intent);
		}
		finish();
	}

}
