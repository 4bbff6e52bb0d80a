package com.minonia.p2p.containers.settings;

import com.minonia.p2p.containers.NpValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One settings entry: named string values, read from and written to a JSON object.
 */
public abstract class SettingsBase extends NpValues {
    protected SettingsBase() {
    }

    protected SettingsBase(JSONObject in) throws JSONException {
        super(in);
    }

    public final void put(String key, String value) {
        putString(key, value);
    }

    public final void setValue(String key, String value) {
        putString(key, value);
    }
}
