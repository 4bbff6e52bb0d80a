package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;

import com.minonia.mct.sdk.interfaces.ContentProgress;

/**
 * Base of the helpers that read one group of phone settings on the old phone and write it back on
 * the new one. getName is the category the helper is enabled by.
 */
public abstract class SettingsIO {

    protected final Context context;

    protected SettingsIO(Context context) {
        this.context = context;
    }

    public abstract void extract(ContentProgress extractionProgress);

    public abstract String getName();
}
