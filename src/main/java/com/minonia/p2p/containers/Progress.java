/*
 * Wraps an ordered list of per-category progress entries, and converts to and from JSON as an
 * array under "progressItems".
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Progress implements Serializable {

    static final String PROGRESS_ITEMS = "progressItems";

    List<Progress$Item> progressList;

    public Progress() {
        progressList = new ArrayList<Progress$Item>();
    }

    /**
     * A missing or non-array "progressItems" leaves the list empty; an element that is not an
     * object throws JSONException.
     */
    public Progress(JSONObject j) throws JSONException {
        this();
        JSONArray piArray = j.optJSONArray(PROGRESS_ITEMS);
        if (piArray != null) {
            for (int i = 0; i < piArray.length(); i++) {
                progressList.add(new Progress$Item(piArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Returns the live list, so entries added through it appear in asJson.
     */
    public List<Progress$Item> getProgressList() {
        return progressList;
    }

    public JSONObject asJson() throws JSONException {

        JSONObject json = new JSONObject();
        JSONArray progressArray = new JSONArray();
        for (Progress$Item pi : progressList) {
            progressArray.put(pi.asJson());
        }
        json.put(PROGRESS_ITEMS, progressArray);

        return json;
    }

    @Override
    public String toString() {
        try {
            return asJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

}
