package com.minonia.p2p.containers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The inventory filter a client sends: category name to the number of items it wants. */
public class InventoryItems {
    private final Map<String, Integer> items = new HashMap<String, Integer>();

    public InventoryItems(JSONObject json) throws JSONException {
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            items.put(key, json.getInt(key));
        }
    }

    public final Map<String, Integer> getItems() {
        return items;
    }
}
