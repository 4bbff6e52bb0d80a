package com.bridato.syncdrive.android.ui.p2p.activities.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a screen of the transfer flow from another one.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void startActivity(Activity activity, Class<?> screen) {
        startActivity(activity, screen, null);
    }

    public static void startActivity(Activity activity, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void launchActivity(Activity activity, Class<?> screen) {
        startActivity(activity, screen, null);
    }
}
