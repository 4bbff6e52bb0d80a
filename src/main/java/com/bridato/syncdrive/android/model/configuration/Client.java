package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.os.Build;

import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtils;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What this client tells the servers about itself.
 */
@Singleton
public class Client {
    private final String userAgent;

    @Inject
    public Client(Context context, Log log) {
        userAgent = "SyncDrive/" + UpdateCheckUtils.getAppVersion(context, log) + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public String getUserAgent() {
        return userAgent;
    }
}
