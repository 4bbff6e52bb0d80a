package com.minonia.p2p.containers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra data sent with an item collection: the folder map (child name to kind), written as an
 * array of one-key objects.
 */
public class Additional {
    private final HashMap<String, String> folderMap = new HashMap<String, String>();

    public Additional() {
    }

    public Additional(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            Iterator<?> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                folderMap.put(key, o.getString(key));
            }
        }
    }

    public final Map<String, String> getFolderMap() {
        return folderMap;
    }

    public final Map<String, String> getMap() {
        return folderMap;
    }

    public final JSONArray toJson() throws JSONException {
        JSONArray result = new JSONArray();
        for (Map.Entry<String, String> e : folderMap.entrySet()) {
            JSONObject o = new JSONObject();
            o.put(e.getKey(), e.getValue());
            result.put(o);
        }
        return result;
    }
}
