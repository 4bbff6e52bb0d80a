package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Wifi extends SettingsBase {
    public Wifi() {
    }

    public Wifi(JSONObject in) throws JSONException {
        super(in);
    }
}
