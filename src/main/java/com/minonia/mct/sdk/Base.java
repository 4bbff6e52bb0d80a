package com.minonia.mct.sdk;

import android.content.Context;

import com.minonia.util.Log;

/**
 * Base of the SDK's helper objects: their context and log.
 */
public abstract class Base {
    protected final Context context;
    protected final Log log;

    protected Base(Context context, Log log) {
        this.context = context;
        this.log = log;
    }
}
