package com.bridato.syncdrive.android.model.application;

import android.util.Log;

/**
 * Default handler of every thread: keeps the crash text for the next start, then hands the
 * exception on to the handler that was there before.
 */
class UncaughtExceptionHelper$ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final UncaughtExceptionHelper helper;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    UncaughtExceptionHelper$ExceptionHandler(UncaughtExceptionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        helper.saveUncaughtException(Log.getStackTraceString(ex));
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
