/*
 * A Page holds one page's id, origin, session id and opco as column values, plus a list of
 * PageInteraction entries. The overridden setters for session id, opco and origin write the value
 * on the page and then push it to every interaction, so a page and its interactions stay in step.
 * A page is built either from an origin and id or from JSON. In the JSON case populate starts with
 * an empty interaction list and reads origin and page_id back.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Page container extends Base.
 * 
 */
public class Page extends Base {

	/**
	 * Column layout for one page row; there are no interaction columns because interactions are
	 * written as rows of their own.
	 */
	public static DcColumnInfo[] columns = new DcColumnInfo[] {
		new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("origin", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("page_id", DcColumnTypes.STRING, 50, true),
		new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true) };
		
	List<PageInteraction> interactions;
		
	/** Constructor, creates a page with the given origin and id
	 * @param origin
	 * @param pageId
	 */
	public Page(final String origin, final String pageId) {
		super();
		// The list must exist before setOrigin runs, because the overridden setOrigin iterates the
		// interactions; a null list there would throw.
		this.interactions = new ArrayList<PageInteraction>();
		setOrigin(origin);
		putString("page_id", pageId);
	}

	/** Constructor, creates a page from JSON
	 * @param json
	 * @throws JSONException 
	 */
	public Page(final JSONObject json) throws JSONException {
		// Unlike the other constructor, this one does not create the interaction list; populate
		// does that.
		super(json);
	}

	/**
	 * 
	 * @return List of PageInteraction
	 */
	public final List<PageInteraction> getInteractions() {
		return this.interactions;
	}


	/** {@inheritDoc}
	 */
	@Override
	public final void setSessionId(final String sessionId) {
		super.setSessionId(sessionId);
		// New interactions added to the list later are not updated; only those present at the time
		// of the call get the session id.
		for (PageInteraction item : this.interactions) {
			item.setSessionId(sessionId);
		}
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public final void setOpco(final String opco) {
		super.setOpco(opco);
		for (PageInteraction item : this.interactions) {
			item.setOpco(opco);
		}
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public final void setOrigin(final String origin) {
		super.setOrigin(origin);
		for (PageInteraction item : this.interactions) {
			item.setOrigin(origin);
		}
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
		final JSONObject jsonPage = super.toJson();
		// origin and page_id are put explicitly because populate reads both back with getString,
		// which throws if either is missing.
		jsonPage.put("origin", this.getValue("origin"));
		jsonPage.put("page_id", getValue("page_id"));
		return jsonPage;
	}

	@Override
	protected final void populate(final JSONObject jsonObject) throws JSONException {
		super.populate(jsonObject);
		// The list is reset before setOrigin, which iterates it, so the page always starts from
		// JSON with no interactions.
		this.interactions = new ArrayList<PageInteraction>();
		setOrigin(jsonObject.getString("origin"));
		putString("page_id", jsonObject.getString("page_id"));
	}
	
} // Page
