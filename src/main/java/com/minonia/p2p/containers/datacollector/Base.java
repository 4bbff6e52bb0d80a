package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.containers.NpValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values are held through the NpValues put methods; subclasses override toJson and populate to
 * shape the output.
 */
public abstract class Base extends NpValues implements IDataCollectionConstants {
	/**
	 * Key that contains the child objects.
	 * Set this in the sub-classes if a key is required.
	 */
	protected String rootKey = null;
/**
 * Create an empty JSON object.
 */
	public Base(){
	}
	
	/**
	 * populate runs here, before subclass field initializers. A populated subclass field that also
	 * had an initializer would have its parsed value overwritten.
	 */
	public Base(JSONObject json) throws JSONException{
		populate(json);
	}

	/**
	 * @return The JSON representation, or the default string if it cannot be built.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String str;
		try {
			JSONObject json = toJson();
			str = json.toString();
		} catch (JSONException e) {
			str = super.toString();
		}
		return str;
		}

/**
 * Sets the origin.
 */
	public void setOrigin(String origin){
		putString("origin", origin);
	}

	/**
	 * Sets the session identifier.
	 */
	public void setSessionId(String sessionId) {
		putString("session_id", sessionId);
	}
	
	/**
	 * Sets the operating company.
	 * @param opco
	 */
	public void setOpco(String opco) {
		putString("opco", opco);
	}
	
	
}
