package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.view.WindowManager;

import com.minonia.util.Log;

/**
 * Window state shared by the app's screens: whether a screen of the app is on top, and the
 * flags every resumed screen applies.
 */
public class ActivityRuntimeState {
    private final Log log;
    private volatile boolean active;

    public ActivityRuntimeState(Log log) {
        this.log = log;
    }

    /**
     * The screen keeps the display on while it is shown, as the transfer may run long.
     */
    public void applyActivityState(Activity activity, boolean apply) {
        active = true;
        if (apply) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The alternate state lets the screen show above the lock screen.
     */
    public void applyAlternateState(Activity activity, boolean apply) {
        if (apply) {
            log.d("ActivityRuntimeState", "applyAlternateState(%s)", activity.getLocalClassName());
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public boolean isActive() {
        return active;
    }
}
