/*
 * Groups the MDI parts (URL clicks, pages with their interactions, errors, and two name/value
 * lists for additional and insurance values) and keeps their session id, opco and origin in step
 * by forwarding each setter to every part. toJson writes each part under its own key. Interactions
 * are gathered out of all pages into a separate MCTPageInteractions element. populate reads the
 * same keys back, rebuilds each part, and re-attaches each interaction to its page by page_id, so
 * pages must be rebuilt before interactions are read.
 */
package com.minonia.p2p.containers.datacollector.mdi;

import com.minonia.p2p.containers.datacollector.Base;
import com.minonia.p2p.containers.datacollector.DcColumnInfo;
import com.minonia.p2p.containers.datacollector.DcColumnTypes;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.containers.datacollector.Page;
import com.minonia.p2p.containers.datacollector.PageInteraction;
import com.minonia.p2p.containers.datacollector.Pages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Collects MDI url clicks, pages, errors, additional and insurance values
 public class MdiDataCollection extends Base 
{
	static public boolean enabled = false;
	static public boolean otgEnabled = false;

	public static DcColumnInfo[] columns = new DcColumnInfo[] {
		new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true),
	};
		

	private MdiUrlClicks urlClicks;
	private Pages 		pages;		  
	private MdiErrors 	errors; 
   private NPValues        additional;
   private NPValues    insurance;
	
	@Override
	public final void clear() {
		super.clear();
		this.urlClicks.clear();
		this.pages.clear();
		this.errors.clear();
		this.additional.clear();
		this.insurance.clear();
	}

	/**
	 * Creates a collection with empty opco and session id.
	 */
	public MdiDataCollection() {
		
		// Delegates to the private constructor, so every part is created and stamped with an empty
		// opco and session id.
		this("", "");
		
	}

	/**
	 * Creates the underlying collections.
	 * 
	 * @param opco
	 * @param sessionId
	 */
	private MdiDataCollection(final String opco, final String sessionId) {
		
		// All parts must be created before setSessionId and setOpco below, since the overridden
		// setters call into each part.
		urlClicks = new MdiUrlClicks();
		pages  		= new Pages("MDIPages");	
		errors  		= new MdiErrors("MCTErrors");
		additional  = new NPValues("MDIAdditional");
		insurance  	= new NPValues("MDIInsurance");
		setSessionId(sessionId);
		setOpco(opco);
	}
	

	public final MdiUrlClicks 							getUrlClicks(){return urlClicks;}	
	public final NPValues 						getAdditional(){return additional;}
	public final NPValues 						getInsurance(){return insurance;}

	/** {@inheritDoc}
	 */
	@Override
	public final void setSessionId(final String sessionId) {
		// Pages forwards the value further to each page and each page's interactions; additional
		// and insurance also keep it for pairs added later.
		super.setSessionId(sessionId);
		urlClicks.setSessionId(sessionId);
		pages.setSessionId(sessionId);
		errors.setSessionId(sessionId);
		additional.setSessionId(sessionId);
		insurance.setSessionId(sessionId);
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public final void setOpco(final String opco) {
		super.setOpco(opco);
		urlClicks.setOpco(opco);
		pages.setOpco(opco);
		errors.setOpco(opco);
		additional.setOpco(opco);
		insurance.setOpco(opco);
	}
	
	public final Pages   getPages(){return pages;};
	/**
	 * 
	 * @return json containing page(s), errors, page interactions, additional and insurance values
	 */
	@Override
	public final JSONObject toJson() throws JSONException  {
		
		JSONObject json = new JSONObject(); 

		// pages and errors

		JSONObject jo_MDIPages = pages.toJson();
		JSONObject jo_MDIErrors = errors.toJson();
		json.put("MDIPages", jo_MDIPages);
		json.put("MDIErrors", jo_MDIErrors);

		//pageinteractions

		JSONObject jo_MDIPageInteractions = pageInteractionsToJson();
		// The interactions object itself holds an array under the same key, so populate reads them
		// with a two-step lookup of MCTPageInteractions.
		json.put("MCTPageInteractions", jo_MDIPageInteractions);

		// additional and insurance

		JSONObject jo_MDIAdditional = additional.toJson();
		json.put("MDIAdditional", jo_MDIAdditional);
		json.put("MDIInsurance", insurance.toJson());

		return json;
	}

	// interactions for all pages
	private JSONObject pageInteractionsToJson() throws JSONException {

		final JSONObject json = new JSONObject();
		final JSONArray jsonInteractions = new JSONArray();
		// Interactions come out page by page in the pages map's iteration order, then in list
		// order within each page.
		for (Page page : pages.getPages().values()) {
			for (PageInteraction pageInteraction : page.getInteractions()) {
				final JSONObject jsonPageInteraction = pageInteraction.toJson();
				jsonInteractions.put(jsonPageInteraction);
			}
		}
		
		json.put("MCTPageInteractions", jsonInteractions);		
		return json;
	}

	@Override
	public final void setOrigin(final String origin) {	
		// Every part, including the two name/value lists, receives the origin, so rows from both
		// collections can be told apart.
		super.setOrigin(origin);
		urlClicks.setOrigin(origin);
		pages.setOrigin(origin);
		additional.setOrigin(origin);
		errors.setOrigin(origin);
		insurance.setOrigin(origin);
	}

	@Override
	protected final void populate(final JSONObject jsonObject) throws JSONException 
	{
		super.populate(jsonObject);

		// url clicks and pages
		
		final JSONObject jsonUrlClicks = jsonObject.optJSONObject("MDIUrlClicks");
		// A missing MDIUrlClicks element yields an empty clicks part with the default root key.
		urlClicks = jsonUrlClicks == null ? new MdiUrlClicks() : new MdiUrlClicks(jsonUrlClicks, "MDIUrlClicks");

		final JSONObject jsonPages = jsonObject.optJSONObject("MDIPages");
		// Pages is built even when jsonPages is null; its populate then leaves the page map empty.
		pages = new Pages(jsonPages, "MDIPages");		
		
	    if (jsonObject != null) {
	      // Unlike the opt lookups used for the other parts, getJSONObject and getJSONArray throw
	      // JSONException when the interactions element is missing.
	      final JSONObject jsonInteractions = jsonObject.getJSONObject("MCTPageInteractions");
	      final JSONArray jsonInteractionsArray = jsonInteractions.getJSONArray("MCTPageInteractions");
	      for (int i = 0; i < jsonInteractionsArray.length(); i++) {
	        final PageInteraction pageInteraction = new PageInteraction(jsonInteractionsArray.getJSONObject(i));
	        // An interaction whose page_id matches no loaded page is dropped, which is why pages
	        // must already be rebuilt above.
	        if( pages.getPages().containsKey(pageInteraction.getValue("page_id"))) {
	    	    pages.getPages().get(pageInteraction.getValue("page_id")).getInteractions().add(pageInteraction);	    	  
	        }	      
	      }
	    }
	    
		final JSONObject jsonErrors = jsonObject.optJSONObject("MDIErrors");
		errors = jsonErrors == null ? new MdiErrors() : new MdiErrors(jsonErrors, "MDIErrors");

		final JSONObject jsonValues = jsonObject.optJSONObject("MDIAdditional");		
		// When the key is absent the part falls back to an empty NPValues with its default root
		// key.
		additional = jsonValues == null ? new NPValues() : new NPValues(jsonValues, "MDIAdditional");
				
		final JSONObject jsonValuesInsurance = jsonObject.optJSONObject("MDIInsurance");
		insurance = jsonValuesInsurance == null ? new NPValues() : new NPValues(jsonValuesInsurance, "MDIInsurance");		
	}		
	
	public final MdiErrors 							getErrors()   {return errors;}
} // MdiDataCollection
