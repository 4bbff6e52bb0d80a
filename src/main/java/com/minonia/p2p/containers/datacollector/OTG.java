package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** Statistics of an OTG (cable) transfer (MCTOTG). */
public class OTG extends Base {
    public OTG() {
    }

    public OTG(JSONObject json) throws JSONException {
        super(json);
    }
}
