/*
 * Requests runtime permissions either through the support library's ActivityCompat or directly on
 * the Activity, chosen by a flag fixed at construction.
 */
package com.bridato.syncdrive.android.model.permission;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat extends ContextCompat {

    /**
     * Whether permissions are requested through the support library.
     */
    private final boolean useSupportLibrary;

    public ActivityCompat(boolean useSupportLibrary) {
        this.useSupportLibrary = useSupportLibrary;
    }

    public final void requestPermissions(final Activity activity,
            final String[] permissions, final int requestCode) {
        if (useSupportLibrary) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    permissions, requestCode);
        } else {
            // The request is posted to the main looper.
            Handler mainLooperHandler = new Handler(Looper.getMainLooper());
            // The direct path runs later on the main thread, so this method returns before the
            // request is made and may be called from any thread.
            mainLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.requestPermissions(permissions, requestCode);
                }
            });
        }
    }
}
