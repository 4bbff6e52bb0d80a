/*
 * Service that tracks its own lifecycle in a static flag: running becomes true on each start
 * command and false in onDestroy. Binding is not supported and throws.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Dummy service whose running state is tracked in {@link #running}.
 */
public class restoreDummyService extends Service {

    public static Boolean running = false;

    public int onStartCommand (Intent intent, int flags, int startId) {
        running = true;
        // Returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
