/*
 * Launcher trampoline that picks the next activity, forwards the remind-me notification id, writes
 * the start marker and finishes itself. An attached iOS USB device always leads to the real
 * splash. Otherwise a recorded last activity class name is relaunched, and with no name the real
 * splash is started. The marker value 1 written here is what ATTRealSplashStartupActivity reads
 * and resets to tell a proper start from a restart.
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
public class ATTSplashStartupActivity extends RootActivity {

    protected static final String LOG_TAG = ATTSplashStartupActivity.class.getSimpleName();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String className = SyncDriveApplication.lastActivityClassName;
        UsbDevice device = SyncDriveApplication.attachedUsbDevice;
        Bundle extras = getIntent().getExtras();

        Intent intent;
        if (device != null && OTGManager.isIosDevice(device)) {
            mLog.d(LOG_TAG, "AMT-LAUNCH USB STARTING " + ATTRealSplashStartupActivity.class);
            intent = new Intent(ATTSplashStartupActivity.this, ATTRealSplashStartupActivity.class);
        } else if (className != null && !className.isEmpty()) {
            Class cls = null;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            mLog.d(LOG_TAG, "AMT-LAUNCH RE-STARTING " + cls);
            intent = new Intent(ATTSplashStartupActivity.this, cls);
        } else {
            mLog.d(LOG_TAG, "AMT-LAUNCH STARTING " + ATTRealSplashStartupActivity.class);
            intent = new Intent(ATTSplashStartupActivity.this, ATTRealSplashStartupActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Carry the remind me notification id over to the started activity

        if (extras != null) {
            // getInt returns 0 for a missing key, so only an explicit 1234 is forwarded.
            int notification = extras.getInt("remind_me_notification");

            if (notification == 1234) {
                mLog.d(LOG_TAG, "Setting the remind me notification as present in the original intent");

                Bundle bundle = new Bundle();
                bundle.putInt("remind_me_notification", notification);
                intent.putExtras(bundle);
            }
        }


        // Need this to check if MCT splash was started from ATT Splash
        // 0 == Improper Start : 1 == Proper Start
        SharedPreferences.Editor editor = getSharedPreferences("PROPER_START_ACTIVITY", MODE_PRIVATE).edit();
        // commit writes synchronously, so the marker is stored before the target activity can read
        // it.
        editor.putInt("START_LOCATION", 1);
        editor.commit();

        mLog.d(LOG_TAG, "ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :1");

        startActivity(intent);
        // Finishing removes this trampoline from the back stack.
        finish();
    }


}
