package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark extends SettingsBase {
    public Bookmark() {
    }

    public Bookmark(JSONObject in) throws JSONException {
        super(in);
    }
}
