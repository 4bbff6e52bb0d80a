/*
 * Splash activity that reads a start marker kept in shared preferences, resets it, and restarts
 * the app when the start was not marked as proper. It then shows the splash layout and records
 * whether it was opened from the reminder notification. initSettings hands the attached USB device
 * and a delay to a worker thread. That thread waits for the services, handles OTG and moves on to
 * the next screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

@SuppressLint("Registered")
public class MCTRealGenericSplashStartupActivity extends MctStartupActivity {

    /**
     * Worker started in initSettings; it is not joined or stopped here.
     */
    Thread probeThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("PROPER_START_ACTIVITY", Context.MODE_PRIVATE);
        // Only 1 counts as a proper start; any other value, including the default 0 when the key
        // is absent, leads to doRestartApp.
        int start_location = sharedPreferences.getInt("START_LOCATION", 0);
        mLog.d(getLogTag().toString(),"ActivityTracer : PROPER_START_ACTIVITY : CURRENT START_LOCATION IS SET TO : " + start_location);
        // Only a stored value of 1 counts as a proper start.
        boolean mpc_is_moving_in_background = start_location == 1;

        //reset to none startup, in case the process gets restarted, will read it as improper start
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("START_LOCATION", 0);
        // commit() writes synchronously, so the reset is stored before doRestartApp runs or
        // the process can be killed.
        edit.commit();
        mLog.d(getLogTag().toString(),"ActivityTracer : PROPER_START_ACTIVITY : START_LOCATION :" + 0);

        // doRestartApp does not end onCreate; the layout and notification handling below still
        // run.
        if(!mpc_is_moving_in_background){
            mLog.d(getLogTag().toString(),"ActivityTracer : IMPROPER START detected : RESTART after process was terminated");
            doRestartApp();
        }

        setContentView(R.layout.mct_splash);

        Bundle bundle = getIntent().getExtras();

        // The default "false" is written first and changed to "true" only for the matching
        // reminder notification.
        mDataCollectionWrapper.getCollection().getApplication().putString("notification_launch", "false");
        if(getResources().getBoolean(R.bool.remind_me_notification_enabled)) {
        	 if (bundle != null && bundle.containsKey("remind_me_notification")) {
                 int notifId = bundle.getInt("remind_me_notification");
                 // Only id 1234 is handled, and the same id is used to cancel that notification.
                 if (notifId == 1234) {
                     mDataCollectionWrapper.getCollection().getApplication().putString("notification_launch", "true");
                  
                     NotificationManager mNotificationManager =
                             (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                     mNotificationManager.cancel(notifId);
                 }
             }	
        }
       
    }

    @Override
    protected final void initSettings() {
        // Do all long initialisation here
        final UsbDevice[] devices = {SyncDriveApplication.attachedUsbDevice};
        int startupDelay = this.startupDelayMs;
        // With a device already attached the first wait is 2 ms; otherwise it is the inherited
        // startupDelayMs.
        int sleep = devices[0] != null ? 2 : startupDelay;

        probeThread = new Thread(new MCTRealGenericSplashStartupActivity$1(this, sleep, devices));
        probeThread.start();
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_SplashPage";
    }
}
