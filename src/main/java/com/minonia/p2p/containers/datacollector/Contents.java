/*
 * Holds a list of Content records beside its own name/value pairs. It writes the records as an
 * "MCTContent" array, rebuilds the list from that array, and pushes session id and opco down to
 * each record.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contents extends Base {
	/**
	 * Must stay without an initializer: the JSON constructor fills it inside populate while the
	 * base constructor runs, and an initializer would run afterwards and replace the parsed list.
	 */
	List<Content> contents;

	public Contents(){
		super();
		contents = new ArrayList<Content>();
	}
	public Contents(JSONObject json) throws JSONException {
		super(json);
	}

	public final List<Content> getContents() {
		return contents;
	}

	/**
	 * Copies the id only to records already in the list; records added later through getContents
	 * keep whatever id they had.
	 */
	@Override
	public final void setSessionId(String sessionId) {
		super.setSessionId(sessionId);
		for(Content con : contents){
			con.setSessionId(sessionId);
		}
	}

	@Override
	public final void setOpco(String opco) {
		super.setOpco(opco);
		for(Content con : contents){
			con.setOpco(opco);
		}
	}

	@Override
	public final void clear(){
		super.clear();
		contents.clear();
	}
	
	@Override
	public final JSONObject toJson() throws JSONException {
		// The inherited pairs and the array share one object, so for two records the result looks
		// like {"MCTContent":[{...},{...}], ...base pairs}.
		JSONObject json = super.toJson();
		JSONArray contentsJson = new JSONArray();
		for(Content content : contents){
			contentsJson.put(content.toJson());
		}
		json.put("MCTContent", contentsJson);
		return json;
	}

	@Override
	protected final void populate(JSONObject json) throws JSONException {
		// Only this array is read from the JSON; a missing key throws JSONException.
		JSONArray array = json.getJSONArray("MCTContent");
		contents = new ArrayList<Content>();
		for(int i = 0; i < array.length(); i++){
			contents.add(new Content(array.getJSONObject(i)));
		}
	}
}
