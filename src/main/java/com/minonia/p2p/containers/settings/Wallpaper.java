package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper extends SettingsBase {
    public Wallpaper() {
    }

    public Wallpaper(JSONObject in) throws JSONException {
        super(in);
    }
}
