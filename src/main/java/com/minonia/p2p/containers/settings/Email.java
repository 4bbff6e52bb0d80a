package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Email extends SettingsBase {
    public Email() {
    }

    public Email(JSONObject in) throws JSONException {
        super(in);
    }
}
