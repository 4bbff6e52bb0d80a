/*
 * Counts errors by code and keeps the time each code was last seen, then writes them as one array
 * under rootKey with one object per code. recordError feeds the two maps; toJson and populate
 * convert between the maps and that array.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Errors extends Base {
	Map<Integer,Integer> errorCounts;
	Map<Integer,Date> errorTimestamps;
	
	public Errors() {
		rootKey = "MCTErrors";
		errorCounts = new HashMap<Integer,Integer>();
		errorTimestamps = new HashMap<Integer,Date>();
	}
	/**
	 * rootKey must be set before populate, which looks up the array under it. This path leaves
	 * errorTimestamps null, so later recordError calls and toJson skip timestamps.
	 */
	public Errors(JSONObject  json, String errorsKey) throws JSONException{
		rootKey = errorsKey;
		populate(json);
	}

    @Override
    public final void clear(){
        super.clear();
        errorCounts.clear();
    }
	
	
	/**
	 * Example: recording code 5 twice leaves count 2 for that code, with the time of the second
	 * call.
	 */
	public final void recordError(int code) {
		int count = errorCounts.containsKey(code) ? errorCounts.get(code) : 0;
	    errorCounts.put(code, ++count);
		if (errorTimestamps != null)
			errorTimestamps.put(code, new Date());
	}
	
	public final Map<Integer, Integer> getErrorCounts() {
		return errorCounts;
	}

	
	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(rootKey, buildErrorArray());
		return json;
	}

	/**
	 * HashMap iteration has no fixed order, so the entries can come out in any order.
	 */
	private JSONArray buildErrorArray() throws JSONException {
		JSONArray errorArray = new JSONArray();
		for (Map.Entry<Integer, Integer> ce : errorCounts.entrySet()) {
			JSONObject jsonE = new JSONObject();
			jsonE.put("error_code", ce.getKey());
			jsonE.put("error_count", ce.getValue());
			if (errorTimestamps != null)
			    jsonE.put("error_timestamp", errorTimestamps.get(ce.getKey()));
			errorArray.put(jsonE);
		}
		return errorArray;
	}



	/**
	 * @param json the serialized JSON object
	 * @throws JSONException
	 */
	@Override
	protected final void populate(JSONObject json) throws JSONException {
		parseErrors(json.getJSONArray(rootKey));
	}

	/**
	 * @param array JSONArray of errors
	 * @throws JSONException
	 */
	private void parseErrors(JSONArray array) throws JSONException {
		errorCounts = new HashMap<Integer,Integer>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonE = array.getJSONObject(i);
		    // If a code appears twice in the array, the later count replaces the earlier one.
		    errorCounts.put(jsonE.getInt("error_code"), jsonE.getInt("error_count"));
		}
	}

}
