package com.bridato.syncdrive.android.model.application;

import android.util.Log;

/**
 * Default handler of every thread: keeps the crash text and marks the crash for the next start,
 * then hands the exception on to the handler that was there before.
 */
class UncaughtExceptionHelper$ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final UncaughtExceptionHelper helper;
    private final Thread.UncaughtExceptionHandler previous;

    UncaughtExceptionHelper$ExceptionHandler(UncaughtExceptionHelper helper) {
        this.helper = helper;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler of an earlier helper is replaced, not chained.
        this.previous = current instanceof UncaughtExceptionHelper$ExceptionHandler
                ? ((UncaughtExceptionHelper$ExceptionHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        helper.saveUncaughtException(Log.getStackTraceString(ex));
        helper.markApplicationCrashed();
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
