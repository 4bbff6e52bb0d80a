/*
 * Acts as a startup trampoline that picks the next activity and finishes itself. An attached OTG
 * USB device wins and opens MCTRealGenericSplashStartupActivity. Otherwise the class named in
 * SyncDriveApplication.lastActivityClassName is reopened, and with neither, the real splash opens.
 * The target is started with CLEAR_TOP and REORDER_TO_FRONT, after START_LOCATION 1 is written to
 * the PROPER_START_ACTIVITY preferences.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.minonia.mct.sdk.otg.OTGManager;

@SuppressLint("Registered")
public class MCTGenericSplashStartupActivity extends RootActivity {

    protected static final String logTag = "MCTGenericSplashStartupActivity";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i;
        String relaunchClassName = SyncDriveApplication.lastActivityClassName;
        UsbDevice usbDevice = SyncDriveApplication.attachedUsbDevice;

        if (usbDevice != null && OTGManager.isOtgDevice(usbDevice)) {
            mLog.d(logTag, "AMT-LAUNCH USB STARTING " + MCTRealGenericSplashStartupActivity.class);
            i = new Intent(this, MCTRealGenericSplashStartupActivity.class);

        } else if (relaunchClassName != null && !relaunchClassName.isEmpty()) {
            Class<?> relaunchClass = null;
            try {
                // If the name does not resolve, the exception is printed, and relaunchClass stays
                // null when it is passed to the Intent constructor.
                relaunchClass = Class.forName(relaunchClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            mLog.d(logTag, "AMT-LAUNCH RE-STARTING " + relaunchClass);
            i = new Intent(this, relaunchClass);
        } else {
            mLog.d(logTag, "AMT-LAUNCH STARTING " + MCTRealGenericSplashStartupActivity.class);
            i = new Intent(this, MCTRealGenericSplashStartupActivity.class);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SharedPreferences PROPER_START_ACTIVITY = getSharedPreferences("PROPER_START_ACTIVITY",
                MODE_PRIVATE);
        SharedPreferences.Editor startLocationLeditor = PROPER_START_ACTIVITY.edit();
        startLocationLeditor.putInt("START_LOCATION", 1);
        // commit writes synchronously, so the value is stored before startActivity runs.
        startLocationLeditor.commit();
        mLog.d(logTag, "ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :1");
        this.startActivity(i);
        this.finish();
    }

}
