package com.bridato.syncdrive.android.ui.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.MCTBroadcastManager;

/**
 * App-wide start, exit and restart. The exit broadcast is the one every RootActivity listens to,
 * so all open screens finish on it.
 */
public class SyncDrive {
    public static final String ACTION_APPLICATION_EXIT = "com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT";

    private final Application application;
    private boolean initialized;

    public SyncDrive(Application application) {
        this.application = application;
    }

    /**
     * Called by the startup screens; prepares the transfer SDK once per process.
     */
    public final synchronized void initialize() {
        if (!initialized) {
            MctLauncherWrapper.init(application);
            initialized = true;
        }
    }

    /**
     * Stops the transfer service the launcher started; the open screens stay.
     */
    public static void cleanup(Context context) {
        try {
            MctLauncherWrapper.init(context.getApplicationContext()).stop();
        } catch (RuntimeException e) {
            android.util.Log.w("SyncDrive", "cleanup", e);
        }
    }

    /**
     * Finishes every open screen and stops the transfer service.
     */
    public static void exitApplication(Context context) {
        MCTBroadcastManager.getInstance(context.getApplicationContext());
        MCTBroadcastManager.sendBroadcast(new Intent(ACTION_APPLICATION_EXIT));
        cleanup(context);
    }

    /**
     * Starts the app again from its launcher screen, on a fresh task.
     */
    public static void restartApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Back to the landing screen: the transfer is over, so the service stops and the app starts
     * from its launcher again.
     */
    public static void openHomeScreen(Context context) {
        cleanup(context);
        restartApplication(context);
    }

    /**
     * A USB device found at start could not be used: the app forgets it and starts over without it.
     */
    public static void handleOtgFailure(Context context) {
        SyncDriveApplication.attachedUsbDevice = null;
        restartApplication(context);
    }

    /**
     * The user allowed the USB device; the start runs again with it.
     */
    public static void onResultOk(Context context) {
        restartApplication(context);
    }
}
