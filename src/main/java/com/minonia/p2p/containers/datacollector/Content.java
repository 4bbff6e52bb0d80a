package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** One transferred content category (a row of MCTContent). */
public class Content extends Base {
    public Content() {
    }

    public Content(JSONObject json) throws JSONException {
        super(json);
    }

    public final void setValue(String key, String value) {
        putString(key, value);
    }
}
