package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Supports a list of name,value pair like structures
public class NPValues extends Base {

	public final static DcColumnInfo[] columns = new DcColumnInfo[] {
		new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("origin", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true),
		new DcColumnInfo("key", DcColumnTypes.STRING, 50, true),
		new DcColumnInfo("value", DcColumnTypes.STRING, 250, true)};

	/**
	 * This list is created by every constructor, either directly or through populate. Later
	 * methods assume it is never null.
	 */
	List<NPValue> pairs;

	/** Origin, session id and opco given to pairs added later; null until set. */
	private String pairOrigin;
	private String pairSessionId;
	private String pairOpco;

	/** 
	 * @return the name,value pairs
	 */
	public final List<NPValue> getPairs() {
		return this.pairs;
	}

	@Override
	public final void clear() {
		super.clear();
		this.pairs.clear();
	}

	/**
	 * These overrides forward to the pairs and do not call super. The values are also kept here
	 * so that pairs added later receive them.
	 */
	@Override
	public final void setOrigin(final String origin) {
		this.pairOrigin = origin;
		for (NPValue val : this.pairs) {
			val.setOrigin(origin);
		}
	}
	/** {@inheritDoc}
	 */
	@Override
	public final void setSessionId(final String sessionId) {
		this.pairSessionId = sessionId;
		for (NPValue val : this.pairs) {
			val.setSessionId(sessionId);
		}
	}

	/** {@inheritDoc}
	 */
	@Override
	public final void setOpco(final String opco) {
		this.pairOpco = opco;
		for (NPValue val : this.pairs) {
			val.setOpco(opco);
		}
	}

	/** Finds the pair with the given key.
	 * 
	 * @param key
	 * @return the pair, or null if there is none
	 */
	private NPValue findValue(final String key) {
		// This is a linear scan that returns the first match. putValue updates matches in place,
		// so each key appears at most once. Every pair's "key" must be non-null.
		NPValue item = null;
		for (NPValue val : this.pairs) {
			if (val.getValue("key").equals(key)) {
				item = val;
				break;
			}
		}
		return item;
	}

	/** 
	 * 
	 * @param key
	 * @return the value for the key, or an empty string if there is none
	 */
	public final String getPairValue(final String key) {
		final NPValue item = findValue(key);
		return item == null ? "" : item.getValue("value");
	}
	
	/** Adds the pair, or updates the value of an existing pair with the key.
	 * 
	 * @param key
	 * @param value
	 */
	public final void putValue(final String key, final String value) {
		final NPValue existing = findValue(key);
		if (existing == null) {
			final NPValue item = new NPValue(key, value);
			if (this.pairOrigin != null) {
				item.setOrigin(this.pairOrigin);
			}
			if (this.pairSessionId != null) {
				item.setSessionId(this.pairSessionId);
			}
			if (this.pairOpco != null) {
				item.setOpco(this.pairOpco);
			}
			this.pairs.add(item);
		} else {
			// An existing pair gets both "value" and "addvalue" overwritten with the same string.
			existing.putString("value", value);
			existing.putString("addvalue", value);
		}
	}

	/** Constructor
	 * 
	 * @param json
	 * @param rootKey
	 * @throws JSONException
	 */
	public NPValues(final JSONObject json, final String rootKey) throws JSONException {
		super();
		// The root key must be set before populate, because populate looks up the array under it.
		this.rootKey = rootKey;
		populate(json);
	}

	/** Constructor, uses default rootKey in this case (MCTAdditional)
	 */
	public NPValues() {
		super();
		this.rootKey = "MCTAdditional";
		this.pairs = new ArrayList<NPValue>();
	}

	/** Constructor
	 * 
	 * @param rootKey
	 */
	public NPValues(final String rootKey) {
		super();
		this.rootKey = rootKey;
		this.pairs = new ArrayList<NPValue>();
	}


	/**
	 * @param timezone 
	 */
	public final void setTimezone(final String timezone) {
		putValue("timezone", timezone);
	}

	/**
	 * @param carrierId 
	 */
	public final void setCarrierId(final String carrierId) {
		putValue("carrierid", carrierId);
	}

	/**
	 * @param carrierId the active carrier id
	 */
	public final void setActiveCarrierId(final String carrierId) {
		putValue("activecarrierid", carrierId);
	}

	/**
	 * @param internalVersion 
	 */
	public final void setInternalVersion(final String internalVersion) {
		putValue("internalversion", internalVersion);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	// -
	// to/from JSON support
	// -
	//////////////////////////////////////////////////////////////////////////////////////
	/** Covert into external JSON format.
	 *
	 * @throws JSONException
	 */
	@Override
	public final JSONObject toJson() throws JSONException {		
		final JSONObject json = super.toJson();
		final String key = this.rootKey;
		final JSONArray array = new JSONArray();
		for (NPValue pair : this.pairs) {
			array.put(pair.toJson());
		}
		// The pairs are added under the root key on top of whatever Base.toJson produced.
		json.put(key, array);
		return json;
	}

	/** Populate from JSON.
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	@Override
	protected final void populate(final JSONObject jsonObject) throws JSONException {
		// A missing array yields an empty list rather than an error. A non-object element throws
		// JSONException.
		JSONArray array = jsonObject.optJSONArray(this.rootKey);
		if (array != null) {
			loadValues(array);
		} else {
			this.pairs = new ArrayList<NPValue>();
		}
	}

	/** Load values within array to the name,value pairs
	 * 
	 * @param array
	 * @throws JSONException
	 */
	private void loadValues(final JSONArray array) throws JSONException {
		this.pairs = new ArrayList<NPValue>();
		for (int i = 0; i < array.length(); i++) {
			this.pairs.add(new NPValue(array.getJSONObject(i)));
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// -
	// Common collected
	// -
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the client mode to predator.
	 */
	public final void setPredatorMode() {
		// All three mode setters share the key "clientmode", so the last call wins.
		putValue("clientmode", "predator");
	}

	/**
	 * Sets the client mode to unified.
	 */
	public final void setUnifiedMode() {
		putValue("clientmode", "unified");
	}

	/**
	 * Sets the client mode to standalone.
	 */
	public final void setStandaloneMode() {
		putValue("clientmode", "standalone");
	}

} // NPValues
