/*
 * Splash screen that first reads the "START_LOCATION" value which ClientSplashStartupActivity sets
 * to 1 right before launching it. Any other value is logged as a restart after the process was
 * terminated, and restartApp is called. The value is reset to 0 at once, so one proper launch is
 * honored by exactly one onCreate. initSettings, after startupDelayMs, hands a USB device, taken
 * from the "device" extra or found by OTGManager, to an OTGManager either as a server device or as
 * a client device, then opens ClientContentTransferIntro and finishes.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.mct.sdk.otg.OTGManager;

@SuppressLint("Registered")
public class ClientRealSplashStartupActivity extends MctStartupActivity {
	@Override
	protected final Object getLogTag() {
		return "MCT_SplashPage";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences(
                "PROPER_START_ACTIVITY", Context.MODE_PRIVATE);
        // A missing key reads as 0 and so counts as an improper start.
        int startLocation = pref.getInt("START_LOCATION", 0);
        mLog.debug(getLogTag().toString(),
                "ActivityTracer : PROPER_START_ACTIVITY : CURRENT START_LOCATION IS SET TO : " + startLocation);
        boolean isProperStart = (startLocation == 1);
        SharedPreferences.Editor editor = pref.edit();
        // Reset before acting on the value, so a stale 1 cannot make a later start look proper;
        // commit writes synchronously.
        editor.putInt("START_LOCATION", 0);
        editor.commit();
        mLog.debug(getLogTag().toString(),
                "ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :0");

        if (!isProperStart) {
            mLog.debug(getLogTag().toString(),
                    "ActivityTracer : IMPROPER START detected : RESTART after process was terminated");
            // There is no return here, so setContentView still runs after restartApp.
            restartApp();
        }
		
		setContentView(R.layout.L);
	}

    @Override
    protected final void initSettings() {
        // The Handler is bound to the looper of the thread calling initSettings, and the runnable
        // runs there after startupDelayMs.
        new Handler().postDelayed(new Runnable() {  
    		@Override
    		public void run() {
                if (otgEnabled == true) { 
                    
			    	UsbDevice device = (UsbDevice) getIntent().getParcelableExtra("device");
		
			        // A server device only gets onDeviceChanged; any other device is first
			        // registered with setClientDevice.
			        if (device != null && OTGManager.isServerDevice(device)) {
						try 
						{ 
							// Any exception here goes to SyncDrive.handleOtgFailure, and the intro
							// activity is still started afterwards.
							OTGManager otgManager = OTGManager.initialize(getApplicationContext(), mLog, null);
							otgManager.onDeviceChanged(device);
						} catch (Exception e) {
							SyncDrive.handleOtgFailure(getApplicationContext());
						}
				    } else if (device != null){
						try 
						{
							OTGManager otgManager = OTGManager.initialize(getApplicationContext(), mLog, null);
							otgManager.setClientDevice(device);
							otgManager.onDeviceChanged(device);
						} catch (Exception e) {
							SyncDrive.handleOtgFailure(getApplicationContext());
						}
					} else {
						try 
						{
							// With no device in the intent, findOtgDevice is asked for one; if it
							// returns null, no OTG setup is done.
							UsbDevice otgDevice = OTGManager.findOtgDevice(getApplicationContext());
							
							if (otgDevice != null) {
								if (otgDevice != null && OTGManager.isServerDevice(otgDevice)) {	
									OTGManager otgManager = OTGManager.initialize(getApplicationContext(), mLog, null);
									otgManager.onDeviceChanged(otgDevice);
								} else {
									OTGManager otgManager = OTGManager.initialize(getApplicationContext(), mLog, null);
									otgManager.setClientDevice(otgDevice);
									otgManager.onDeviceChanged(otgDevice);
									
									// Records status "300" only on this path, when a device found
									// by lookup is not a server device.
									mDataCollectionWrapper.getCollection().getOtg().putString("status", "300");
								}
							}
						} catch (Exception e) {
							SyncDrive.handleOtgFailure(getApplicationContext());
						}
					}
                }				

				// This runs whether or not otgEnabled is set and whether or not the OTG handling
				// succeeded.
				startActivity(createIntent(ClientContentTransferIntro.class));
				// Finishing removes the splash so the back button does not return to it.
				finish();
    		}
        }, startupDelayMs);
	}

}
