/*
 * Keeps MDI error rows in a map and pushes the session id into each of them. getErrorObjects
 * returns the rows as a list of Base, first stamping each with this container's current opco.
 * clear empties both the base values and the map.
 */
package com.minonia.p2p.containers.datacollector.mdi;

import android.util.Log;

import com.minonia.p2p.containers.datacollector.Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MdiErrors extends Base {

	//map of errors
	Map<String, MdiError> errors;
	
	@Override
	public final void clear() {
		super.clear();
		this.errors.clear();
	}	
	
	/** Uses the default root key (MDIErrors)
	 */
	public MdiErrors() {
		super();
		this.rootKey = "MDIErrors";		
		this.errors = new HashMap<String, MdiError>();
	}

	
	/** 
	 * 
	 * @param parentElementName
	 */
	public MdiErrors(final String parentElementName) {
		super();
		this.rootKey = parentElementName;		
		this.errors = new HashMap<String, MdiError>();
	}

	/** Constructor
	 * 
	 * @param jsonObject
	 */
	public MdiErrors(final JSONObject jsonObject, final String parent) throws JSONException {
		super();
		this.rootKey = parent;		
		this.errors = new HashMap<String, MdiError>();
		// The root key and map are set before populate is called, so the map exists when it runs.
		populate(jsonObject);
	}

	/**
	 * Only the session id is pushed to the entries here. Opco is stamped on them in
	 * getErrorObjects.
	 */
	@Override
	public final void setSessionId(final String sessionId) {
	    // Entries added after this call keep whatever session id they had; only those present now
	    // are updated.
	    super.setSessionId(sessionId);
	    for (Map.Entry<String, MdiError> entry : this.errors.entrySet()) {
	    	entry.getValue().setSessionId(sessionId);
	    }
	  }
	  
	  
	public final ArrayList<Base> getErrorObjects(){
	    final ArrayList<Base> errorList = new ArrayList<Base>();
	    // A null or empty map yields an empty list and an info log line instead of an exception.
	    if ((this.errors == null) || this.errors.isEmpty()) {
	      Log.i("getErrorObjects()", "no DC urlClicksMap, map is empty (or null)!");
	    } else {
	      // Each pass rebuilds the entry array with toArray and takes index i; a map of 3 errors
	      // builds the array 3 times.
	      for (int i = 0; i < this.errors.entrySet().size(); i++) {
	        final Map.Entry<String, MdiError> entry = (Map.Entry<String, MdiError>) (this.errors.entrySet()
	            .toArray()[i]);
	        if (entry == null || entry.getKey() == null) {
	          Log.w("getErrorObjects()", "protecting from urlClicksMap[i].entry==null(" + (entry == null ? "yes" : "no")
	              + "), or entry.getKey()==null");
	          continue;
	        }
	        // Opco is copied at call time, so each returned error carries the container's current
	        // opco even though setOpco is not overridden here.
	        entry.getValue().setOpco(this.getValue("opco"));
	        errorList.add(entry.getValue());
	      }
	    }
	    return errorList;
	  }
	
}
