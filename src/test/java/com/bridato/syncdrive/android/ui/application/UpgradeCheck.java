package com.bridato.syncdrive.android.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until the screen's config refresh has finished and returns the activity
 * it started (null when none), waiting at most six seconds.
 */
final class UpgradeCheck {
    private UpgradeCheck() {
    }

    static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        return started;
    }
}
