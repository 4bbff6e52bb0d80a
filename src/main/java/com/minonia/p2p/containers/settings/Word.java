package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Word extends SettingsBase {
    public Word() {
    }

    public Word(JSONObject in) throws JSONException {
        super(in);
    }
}
