/*
 * Entry activity that picks a target, starts it and finishes at once. A server USB device in the
 * "device" extra, or an empty or null SyncDriveApplication.lastActivityClassName, leads to
 * ClientRealSplashStartupActivity; otherwise the recorded class is loaded by name and restarted.
 * Before starting, it writes 1 to "START_LOCATION" in the "PROPER_START_ACTIVITY" preferences, the
 * value ClientRealSplashStartupActivity reads and resets to tell a launch through here from any
 * other.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.minonia.mct.sdk.otg.OTGManager;

@SuppressLint("Registered")
public class ClientSplashStartupActivity extends RootActivity {
	static protected final String logTag = "ClientSplashStartupActivity";
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savebdInstanceState) {
	    super.onCreate(savebdInstanceState);
	    Intent intent = null; 
	    // A fully qualified class name, because it is resolved with Class.forName below.
	    String restartClass = SyncDriveApplication.lastActivityClassName;
	    
	    UsbDevice device = (UsbDevice) getIntent().getParcelableExtra("device");
	    
	    // A server USB device takes precedence over a recorded last activity.
	    if (device != null && OTGManager.isServerDevice(device)) {
	    	mLog.debug(logTag, "AMT-LAUNCH USB STARTING " + ClientRealSplashStartupActivity.class);
		    intent = new Intent(this, ClientRealSplashStartupActivity.class);
	    } else if (restartClass == null || restartClass.isEmpty()) {
			mLog.debug(logTag, "AMT-LAUNCH STARTING " + ClientRealSplashStartupActivity.class);
		    intent = new Intent(this, ClientRealSplashStartupActivity.class);
		} else {
			Class<?> clas = null;
			
			try {
				clas = Class.forName(restartClass);
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}

			mLog.debug(logTag, "AMT-LAUNCH RE-STARTING " + clas);
			
		    intent = new Intent(this, clas);
		}
	    
	    // With CLEAR_TOP, an instance of the target already in the task has the activities above
	    // it finished instead of a new instance being stacked.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    
	    SharedPreferences pref = getSharedPreferences(
	            "PROPER_START_ACTIVITY", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("START_LOCATION", 1);
	    // Must be written before startActivity; commit is synchronous, so the value is stored
	    // before the splash reads it.
	    editor.commit();

        mLog.debug(logTag, "ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :1");
			    
        startActivity(intent);
		// Finishing keeps this entry activity off the back stack.
		finish();
	}
}
