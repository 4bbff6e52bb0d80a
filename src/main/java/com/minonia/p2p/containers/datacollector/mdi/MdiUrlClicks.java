/*
 * Keeps URL-click rows in a map and pushes the session id into each of them. getUrlClickObjects
 * returns the rows as a list of Base, first stamping each with this container's current opco. The
 * no-argument constructor uses a fixed root key, while the JSON constructor takes it as a
 * parameter before populating.
 */
package com.minonia.p2p.containers.datacollector.mdi;

import android.util.Log;

import com.minonia.p2p.containers.datacollector.Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MdiUrlClicks extends Base {

	//map of url/url_clicks
	Map<String, URLClicks> clicks;
	
	@Override
	public final void clear() {
		super.clear();
		this.clicks.clear();
	}	
	
	/** Uses the root key MDIUrlClicks
	 */
	public MdiUrlClicks() {
		super();
		// The default root key is MDIUrlClicks, the element MdiDataCollection reads the clicks from.
		this.rootKey = "MDIUrlClicks";		
		this.clicks = new HashMap<String, URLClicks>();
	}

	/** Constructor
	 * 
	 * @param jsonObject
	 */
	public MdiUrlClicks(final JSONObject jsonObject, final String parent) throws JSONException {
		super();
		this.rootKey = parent;		
		this.clicks = new HashMap<String, URLClicks>();
		// The root key and map are set first so that populate runs with both in place.
		populate(jsonObject);
	}

	  @Override
	  public final void setSessionId(final String sessionId) {
		    super.setSessionId(sessionId);
		    // Only entries present at the time of the call are updated; later additions are not
		    // touched.
		    for (Map.Entry<String, URLClicks> entry : this.clicks.entrySet()) {
		    	entry.getValue().setSessionId(sessionId);
		    }
		  }
		  
		public final ArrayList<Base> getUrlClickObjects(){
		    final ArrayList<Base> urlClicksList = new ArrayList<Base>();
		    // A null or empty map yields an empty list and an info log line.
		    if ((this.clicks == null) || this.clicks.isEmpty()) {
		      Log.i("getErrorObjects()", "no DC urlClicksMap, map is empty (or null)!");
		    } else {
		      for (int i = 0; i < this.clicks.entrySet().size(); i++) {
		        final Map.Entry<String, URLClicks> entry = (Map.Entry<String, URLClicks>) (this.clicks.entrySet()
		            .toArray()[i]);
		        // A HashMap allows one null key; an entry with a null key is logged and left out
		        // of the result.
		        if (entry == null || entry.getKey() == null) {
		          Log.w("getErrorObjects()", "protecting from urlClicksMap[i].entry==null(" + (entry == null ? "yes" : "no")
		              + "), or entry.getKey()==null");
		          continue;
		        }
		        // Opco is copied onto each click row at call time, so the returned rows carry this
		        // container's current opco.
		        entry.getValue().setOpco(this.getValue("opco"));
		        urlClicksList.add(entry.getValue());
		      }
		    }
		    return urlClicksList;
		  }
		
}
