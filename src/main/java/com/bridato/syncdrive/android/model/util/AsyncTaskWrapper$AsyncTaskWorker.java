/*
 * Task that runs the wrapper's background runnable in doInBackground and then its post-execute
 * runnable in onPostExecute. Either runnable is skipped when null, and the result passed on is
 * always null.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

class AsyncTaskWrapper$AsyncTaskWorker extends AsyncTask
{
    final AsyncTaskWrapper wrapper;
    
    public AsyncTaskWrapper$AsyncTaskWorker(final AsyncTaskWrapper wrapper, final Log log) {
        super(log);
        this.wrapper = wrapper;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        if (wrapper.postExecuteTask != null) {
            wrapper.postExecuteTask.run();
        }
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        if (wrapper.backgroundTask != null) {
            wrapper.backgroundTask.run();
        }
        return null;
    }
}
