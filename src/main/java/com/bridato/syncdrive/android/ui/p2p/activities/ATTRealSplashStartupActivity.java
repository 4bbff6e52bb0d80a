/*
 * Splash screen that consumes a one-shot start marker that the launcher splash leaves in shared
 * preferences, and restarts the app when the marker is missing. It then shows the splash layout
 * and records whether the launch came from the remind-me notification. Its initSettings starts the
 * background worker that waits for the transfer service, probes OTG and moves on to the next
 * screen. The delay passed to the worker is shortened to 2 ms when a USB device was already
 * attached. onResume cancels the remind-me notification again while that feature is enabled.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import io.fabric.sdk.android.Fabric;

@SuppressLint("Registered")
public class ATTRealSplashStartupActivity extends MctStartupActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int properStartLocation;

        // The default of 0 means a launch without the marker counts as improper, for example when
        // the process is restarted straight into this activity.
        SharedPreferences sp = getSharedPreferences("PROPER_START_ACTIVITY", MODE_PRIVATE);
        properStartLocation = sp.getInt("START_LOCATION", 0);

        // Need above to check if MCT splash was started by ATTSplash
        // 0 == Improper Start : 1 == Proper Start
        mLog.d(getLogTag().toString(), "ActivityTracer : PROPER_START_ACTIVITY : CURRENT START_LOCATION IS SET TO : " + properStartLocation);

        boolean wasStart = false;
        if (properStartLocation == 1) {
            wasStart = true;
        }
        // reset location to improper start
        properStartLocation = 0;

        // The marker is reset to 0 and committed synchronously, so each value of 1 written by the
        // launcher splash admits exactly one start.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("START_LOCATION", properStartLocation);
        editor.commit();

        mLog.d(getLogTag().toString(), "ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :" + properStartLocation);

        if (!wasStart) {
            // we were not properly started as we were not set
            mLog.d(getLogTag().toString(), "ActivityTracer : IMPROPER START detected : RESTART after process was terminated");
            doRestartApp();
        }

        // Crash reporting is set up only when the logger is not in debug mode.
        if (!mLog.isDebug()) {
            Fabric.with(this, new Crashlytics());
        }

        setContentView(R.layout.splash_page);
        Bundle extras = getIntent().getExtras();
        // Reset to false on every creation, so only a launch carrying notification id 1234 below
        // turns it to true.
        mDataCollectionWrapper.getCollection().getApplication().putString("notification_launch", "false");
        if (getResources().getBoolean(R.bool.remind_me_notification_enabled)) {
            if (extras != null && extras.containsKey("remind_me_notification")) {
                int notificationId = extras.getInt("remind_me_notification");
                // Only id 1234 counts, and that notification is then cancelled.
                if (notificationId == 1234) {
                    mDataCollectionWrapper.getCollection().getApplication().putString("notification_launch", "true");
                    mLog.d(getLogTag().toString(), "setting notification_launch to true");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
                }
            }
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_SplashPage";
    }

    @Override
    protected final void initSettings() {
        // A one-element array lets the worker write a probed device into devices[0]; that write
        // does not change SyncDriveApplication.attachedUsbDevice.
        final UsbDevice[] device = {SyncDriveApplication.attachedUsbDevice};

        // startupDelayMs is the worker's first sleep. An attached device cuts it to 2 ms, and
        // later retries then wait 1 ms.
        int delay = startupDelayMs;
        if (device[0] != null) {
            delay = 2;
        }
        // The worker handles navigation and finishing, so this method returns immediately.
        Thread thread = new Thread(new ATTRealSplashStartupActivity$1(this, delay, device));
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Repeated on every resume while the feature resource is true. Any exception is only
            // logged, so onResume does not fail because of it.
            if (getResources().getBoolean(R.bool.remind_me_notification_enabled)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1234);
            }
        } catch (Exception e) {
            mLog.d(LOG_TAG, "Exception while closing Notification : " + e.getMessage());
        }
    }
}
