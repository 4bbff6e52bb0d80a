/*
 * Pairs a background runnable with a runnable to run afterwards, and runs both through a worker
 * task. The constructor sends the worker's creation to the UI thread, and execute later sends its
 * own runnable there the same way. When both calls come from one thread, the creation is queued
 * first.
 */
package com.bridato.syncdrive.android.model.util;

import android.app.Activity;
import android.os.Handler;

import com.minonia.util.Log;

public class AsyncTaskWrapper {
    private final Activity activity;
    final Runnable backgroundTask;
    final Log log;
    private final Handler handler;
    final Runnable postExecuteTask;
    AsyncTaskWrapper$AsyncTaskWorker worker;
    
    public AsyncTaskWrapper(final Log log, final Activity activity, final Runnable backgroundTask, final Runnable postExecuteTask) {
        this(log, activity, null, backgroundTask, postExecuteTask);
    }
    
    private AsyncTaskWrapper(final Log log, final Activity activity, final Handler handler, final Runnable backgroundTask, final Runnable postExecuteTask) {
        super();
        this.log = log;
        this.activity = activity;
        this.handler = null;
        this.backgroundTask = backgroundTask;
        this.postExecuteTask = postExecuteTask;
        // The worker is created on the UI thread
        final AsyncTaskWrapper$1 runnable = new AsyncTaskWrapper$1(this);
        // runOnUiThread runs the runnable at once when already on the UI thread and queues it
        // otherwise. With no activity, the runnable is posted only if a handler is set; if neither
        // is set, nothing here creates the worker.
        if (this.activity != null) {
            this.activity.runOnUiThread((Runnable)runnable);
        }
        else {
            final Handler uiHandler = this.handler;
            if (uiHandler != null) {
                uiHandler.post((Runnable)runnable);
            }
        }
    }
    
    public final void execute() {
        final AsyncTaskWrapper$2 runnable = new AsyncTaskWrapper$2(this);
        if (this.activity != null) {
            this.activity.runOnUiThread((Runnable)runnable);
        }
        else {
            final Handler handler = this.handler;
            if (handler != null) {
                handler.post((Runnable)runnable);
            }
        }
    }
}
