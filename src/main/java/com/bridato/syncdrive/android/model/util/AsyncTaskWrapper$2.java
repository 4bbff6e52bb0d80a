package com.bridato.syncdrive.android.model.util;

class AsyncTaskWrapper$2 implements Runnable
{
    final AsyncTaskWrapper wrapper;

    AsyncTaskWrapper$2(AsyncTaskWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        // Posted after AsyncTaskWrapper$1 on the same thread, so the worker exists by now.
        if (wrapper.worker != null) {
            wrapper.worker.execute(new Object[0]);
        }
    }
}
