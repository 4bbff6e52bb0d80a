package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** One additional name/value pair of a data collection. */
public class NPValue extends Base {
    public NPValue() {
    }

    public NPValue(JSONObject json) throws JSONException {
        super(json);
    }

    public NPValue(String key, String value) {
        putString("key", key);
        putString("value", value);
    }
}
