package com.minonia.p2p.containers.datacollector;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pages extends Base {

	/**
	 * Pages are keyed by page id, so each id maps to at most one Page.
	 */
	Map<String, Page> pages;
	
	/**
	 * @return map of page id to page
	 */
	public final Map<String, Page> getPages() {
		return this.pages;
	}

	@Override
	public final void clear() {
		super.clear();
		this.pages.clear();
	}

	
	/** Uses the default root key (MCTPages)
	 */
	public Pages() {
		super();
		this.pages = new HashMap<String, Page>();
		this.rootKey = "MCTPages";
	}

	
	/** 
	 * 
	 * @param parentElementName
	 */
	public Pages(final String parentElementName) {
		super();
		this.pages = new HashMap<String, Page>();
		this.rootKey = parentElementName;
	}

	/** Constructor
	 * 
	 * @param jsonObject
	 */
	public Pages(final JSONObject jsonObject, final String parentElementName) throws JSONException {
		super();
		this.pages = new HashMap<String, Page>();
		this.rootKey = parentElementName;
		populate(jsonObject);
	}

	/** Export to JSON.
	 * 
	 * @throws JSONException 
	 */
	private JSONArray toJsonArray() throws JSONException {
		JSONArray jsonPages = new JSONArray();
		for (Page page : this.pages.values()) {
			final JSONObject jsonPage = page.toJson();
			jsonPages.put(jsonPage);
		}
		return jsonPages;
	}
	
	@Override
	public final JSONObject toJson() throws JSONException {
		// Only the page array under the root key is written. Base.toJson is not called here.
		final JSONObject json = new JSONObject();
		final JSONArray jsonPages = toJsonArray();
		json.put(this.rootKey, jsonPages);
		return json;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void setSessionId(final String sessionId) {
		super.setSessionId(sessionId);
		for (Map.Entry<String, Page> page : this.pages.entrySet()) {
			page.getValue().setSessionId(sessionId);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void setOrigin(final String origin) {
		super.setOrigin(origin);
		for (Map.Entry<String, Page> page : this.pages.entrySet()) {
			page.getValue().setOrigin(origin);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void setOpco(final String opco) {
		super.setOpco(opco);
		for (Map.Entry<String, Page> page : this.pages.entrySet()) {
			page.getValue().setOpco(opco);
		}
	}
	
	/** Document the new page interaction on the given named page
	 * 
	 * @param pageId
	 */
	public final void addInteraction(final String pageId) {
		final Page page = getOrCreatePage(pageId);
		// This always appends a new interaction, creating the page first if needed.
		page.interactions.add(new PageInteraction(page.getValue("page_id")));
	}
	
	/** Sets the end time of the last interaction on the given page, or adds
	 *  a new interaction if the page has none.
	 * 
	 * @param pageId
	 */
	public final void recordInteraction(final String pageId) {
		final Page page = getOrCreatePage(pageId);
		// The first call on a page opens an interaction. Each later call moves the end time of the
		// most recent interaction to now.
		if (page.interactions.isEmpty()) {
			page.interactions.add(new PageInteraction(page.getValue("page_id")));
		} else {
			final PageInteraction item = page.interactions.get(page.interactions
					.size() - 1);
			item.setEndTime(Calendar.getInstance().getTime());
		}
	}
	
	/** Look for the Page within pages.  If it's not there, create a new
	 *  page using the origin provided.
	 * 
	 * @param pageId
	 */
	private Page getOrCreatePage(final String pageId) {
		// find or add the page ...
		if (!this.pages.containsKey(pageId)) {
			// A new page gets only the container's current origin and its id. Session id and opco
			// reach it only through a later setSessionId or setOpco.
			this.pages.put(pageId, new Page(getValue("origin"), pageId));
		}
		return this.pages.get(pageId);
	}

	/** Populate the pages from the given JSON object
	 * 
	 * @param jsonObject
	 * @throws JSONException 
	 */
	@Override
	protected final void populate(final JSONObject jsonObject) throws JSONException {
		this.pages.clear();
		// A null object leaves the map empty. Otherwise a missing root-key array throws. If page
		// ids repeat, the later page replaces the earlier one.
		if (jsonObject != null) {
			final JSONArray jsonPages = jsonObject.getJSONArray(this.rootKey);
			this.pages.clear();
			for (int i = 0; i < jsonPages.length(); i++) {
				final Page item = new Page(jsonPages.getJSONObject(i));
				// load to page hash
				this.pages.put(item.getValue("page_id"), item);
			}
		}
	}
	
}
