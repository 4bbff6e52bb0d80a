package com.vallevel.service.sync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.NetworkManager;

import java.util.LinkedList;

/**
 * Orders the sync requests: one sync runs at a time, the others wait in line and start when it
 * ends, when the component starts or when a network comes back. A delayed request starts after
 * its delay.
 */
public class SyncQueueController implements NetworkManager.NetworkEventListener {

    private static final String TAG = "SyncQueueController - ";

    private final SyncManager syncManager;
    private final LinkedList<TSyncParam> queue = new LinkedList<TSyncParam>();
    private final Handler handler;
    private int delayedCount = 0;
    private boolean running = false;

    public SyncQueueController(Context context, SyncManager syncManager, long minDelayInterval) {
        this.syncManager = syncManager;
        HandlerThread thread = new HandlerThread("SyncQueueController");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /** Starts the sync now, or as soon as the running one ends. */
    public final void startSyncAsap(TSyncParam syncParam) {
        synchronized (queue) {
            if (running) {
                if (CoreConfig.DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "sync queued");
                }
                queue.add(syncParam);
                return;
            }
            running = true;
        }
        syncManager.startSync(syncParam, true);
    }

    /** Starts the sync after the delay (ms). */
    public final void startSyncDelayed(final TSyncParam syncParam, long delay) {
        synchronized (queue) {
            delayedCount++;
            running = false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (queue) {
                    delayedCount--;
                }
                startSyncAsap(syncParam);
            }
        }, Math.max(0, delay));
    }

    /** Starts the next waiting sync, if none runs. */
    public final void resumeSync() {
        TSyncParam next;
        synchronized (queue) {
            if (running || queue.isEmpty()) {
                return;
            }
            next = queue.removeFirst();
            running = true;
        }
        syncManager.startSync(next, true);
    }

    /** Told that a sync ended (result is its code); the next waiting one starts. */
    public final void onSyncEnd(TSyncParam syncParam, int result) {
        synchronized (queue) {
            running = false;
        }
        resumeSync();
    }

    /** Work is waiting or delayed. */
    public final boolean isBackgroundRequired() {
        synchronized (queue) {
            return !queue.isEmpty() || delayedCount > 0;
        }
    }

    @Override
    public void networkConnected(int networkType) {
        resumeSync();
    }

    @Override
    public void networkSwitch(int oldNetworkType, int currentNetworkType) {
        resumeSync();
    }

    @Override
    public void networkDisConnected(int networkType) {
    }
}
