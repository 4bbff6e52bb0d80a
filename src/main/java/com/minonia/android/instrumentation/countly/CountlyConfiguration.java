package com.minonia.android.instrumentation.countly;

import android.content.Context;

import com.minonia.android.instrumentation.IConfiguration;

/**
 * Countly settings: the app key, and the server from the app's dc_server_external string.
 */
public class CountlyConfiguration implements IConfiguration {

    private final Context context;
    private final String appKey;

    public CountlyConfiguration(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerUrl() {
        int id = context.getResources().getIdentifier("dc_server_external", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
