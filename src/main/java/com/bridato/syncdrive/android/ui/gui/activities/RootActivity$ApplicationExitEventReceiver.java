/*
 * Broadcast receiver that closes the app when the application-exit action arrives. The constructor
 * registers it with MCTBroadcastManager for that one action, and unregister removes it. Both calls
 * fetch the manager instance for the stored context first. On receipt it finishes the owning
 * activity and then runs that activity's exitApplication.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minonia.mct.sdk.MCTBroadcastManager;

class RootActivity$ApplicationExitEventReceiver extends BroadcastReceiver {
    final RootActivity activity;
    /**
     * Kept so unregister can fetch the broadcast manager for the same context used to register.
     */
    Context context;

    public RootActivity$ApplicationExitEventReceiver(RootActivity rootActivity, Context context) {
        this.activity = rootActivity;
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT");
        // A failure to register is swallowed silently, so the receiver may never fire and no error
        // is reported.
        try {
            MCTBroadcastManager.getInstance(this.context);
            MCTBroadcastManager.registerReceiver(this, intentFilter);
            rootActivity.mLog.d("RootActivity", "ApplicationExitEventReceiver registered");
        } catch (Exception e) {
        }
    }

    public final void unregister() {
        try {
            MCTBroadcastManager.getInstance(this.context);
            MCTBroadcastManager.unregisterReceiver(this);
            this.activity.mLog.d("RootActivity", "ApplicationExitEventReceiver unregistered");
        } catch (Exception e) {
            // Unlike registration, a failed unregister prints its stack trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.finish();
        // The lock on the RootActivity class means only one receiver at a time runs an exit
        // sequence.
        synchronized (RootActivity.class) {
            this.activity.exitApplication();
        }
    }
}
