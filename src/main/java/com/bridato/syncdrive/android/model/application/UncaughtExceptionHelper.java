/*
 * Persists the text of an uncaught exception, and a crashed flag, in preferences so that a later
 * run can read them. register() installs a process-wide default handler built from
 * UncaughtExceptionHelper$ExceptionHandler, which receives this helper. The "uncaught_exception"
 * key is written or removed through saveUncaughtException and read back by getUncaughtException.
 */
package com.bridato.syncdrive.android.model.application;

import android.text.TextUtils;

import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UncaughtExceptionHelper {

    private final Log log;

    private final PreferencesEndPoint preferences;

    @Inject
    public UncaughtExceptionHelper(Log logger, PreferencesEndPoint prefs) {
        log = logger;
        preferences = prefs;
    }

    public final void register() {
        // This replaces whatever default handler was installed before, for every thread that has
        // no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHelper$ExceptionHandler(this));
    }

    final void saveUncaughtException(String exceptionMessage) {
        // A null or empty message removes the key instead of storing it; clearUncaughtException
        // relies on this by passing null.
        if (TextUtils.isEmpty(exceptionMessage)) {
            log.debug("UncaughtExceptionHelper", "saveUncaughtException: Removing key");
            preferences.remove("uncaught_exception");

        } else {
            log.debug("UncaughtExceptionHelper", "saveUncaughtException: Saving %s", exceptionMessage);
            preferences.putString("uncaught_exception", exceptionMessage);
        }
    }

    /**
     * The next start reads this flag and comes up in the CRASHED state (ApiConfigManager).
     */
    final void markApplicationCrashed() {
        preferences.putBoolean("applicationCrashed", true);
    }

    public final void clearUncaughtException() {
        saveUncaughtException(null);
    }

    public final String getUncaughtException() {
        String uncaughtException = preferences.getString("uncaught_exception");
        // An empty stored value is returned as null, so callers only need a null check.
        return TextUtils.isEmpty(uncaughtException) ? null : uncaughtException;
    }

}
