/*
 * Runnable that creates the wrapper's worker task; the wrapper's constructor sends it to the UI
 * thread.
 */
package com.bridato.syncdrive.android.model.util;

class AsyncTaskWrapper$1 implements Runnable
{
    final AsyncTaskWrapper wrapper;
    
    AsyncTaskWrapper$1(AsyncTaskWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    @Override
    public void run() {
        wrapper.worker = new AsyncTaskWrapper$AsyncTaskWorker(wrapper, wrapper.log);
    }
}
