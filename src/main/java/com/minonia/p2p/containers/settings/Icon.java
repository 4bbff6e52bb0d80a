package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon extends SettingsBase {
    public Icon() {
    }

    public Icon(JSONObject in) throws JSONException {
        super(in);
    }
}
