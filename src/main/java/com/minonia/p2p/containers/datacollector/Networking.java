package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** The networking section (MCTNetworking) of a data collection. */
public class Networking extends Base {
    public Networking() {
    }

    public Networking(JSONObject json) throws JSONException {
        super(json);
    }
}
