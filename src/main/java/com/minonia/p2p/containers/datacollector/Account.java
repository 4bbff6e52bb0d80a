package com.minonia.p2p.containers.datacollector;


import org.json.JSONException;
import org.json.JSONObject;

/** The account section (MCTAccount) of a data collection. */
public class Account extends Base {
    public Account() {
    }

    public Account(JSONObject json) throws JSONException {
        super(json);
    }

    public Account(String name, String type) {
        putString("account_name", name);
        putString("account_type", type);
    }

    public final void put(String key, String value) {
        putString(key, value);
    }
}
