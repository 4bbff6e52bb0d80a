package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** Durations of the functional parts (MCTFunctionalDuration) of a data collection. */
public class FunctionalDuration extends Base {
    public FunctionalDuration() {
    }

    public FunctionalDuration(JSONObject json) throws JSONException {
        super(json);
    }
}
