package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** The device section (MCTDevice) of a data collection. */
public class Device extends Base {
    public Device() {
    }

    public Device(JSONObject json) throws JSONException {
        super(json);
    }

    public final void put(String key, String value) {
        putString(key, value);
    }
}
