package com.minonia.p2p.containers.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClock extends SettingsBase {
    public AlarmClock() {
    }

    public AlarmClock(JSONObject in) throws JSONException {
        super(in);
    }
}
