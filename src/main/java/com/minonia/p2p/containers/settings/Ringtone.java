package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Ringtone extends SettingsBase {
    public Ringtone() {
    }

    public Ringtone(JSONObject in) throws JSONException {
        super(in);
    }
}
