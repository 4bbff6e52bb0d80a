package com.minonia.p2p.containers.datacollector;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Manages a pair of DataCollection objects, a primary and a secondary.
 */
public class MergedCollection implements IDataCollectionConstants {

	final DataCollection primary;
	final DataCollection secondary;
	
	/** Constructs using two DataCollection
	 * 
	 * @param primary the primary collection, its session id takes precedence
	 * @param secondary the secondary collection, its opco takes precedence
	 */
	public MergedCollection(final DataCollection primary,
			final DataCollection secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	/** Constructs with a new, empty primary collection.
	 * 
	 * @param secondary the secondary collection
	 */
	public MergedCollection(final DataCollection secondary) {
		this.primary = new DataCollection();
		this.secondary = secondary;
	}

	/**
	 * The primary's session id is used unless it is empty, in which case the secondary's is used.
	 * Both getValue results must be non-null, since length() is called on them.
	 */
	private String getSessionId() {
		return primary.getValue("session_id").length() > 0 ? primary
				.getValue("session_id") : secondary.getValue("session_id");
	}

	public final void clear() {
		primary.clear();
		secondary.clear();
	}

	public final DataCollection getPrimary() {
		return primary;
	}

	public final DataCollection getSecondary() {
		return secondary;
	}

	/** Sets the same session id and opco on both collections, and marks the
	 *  primary as source and the secondary as target.
	 * 
	 */
	public final void syncIdentifiers() {
		// share session id and opco between both collections
		final String sessionId = getSessionId();
		this.primary.setSessionId(sessionId);
		// The primary already holds the chosen id at this point, so this second lookup returns the
		// same value and both collections end up with one session id.
		final String secondarySessionId = getSessionId();
		this.secondary.setSessionId(secondarySessionId);
		// Opco uses the reverse precedence from session id: a non-empty secondary opco wins over
		// the primary's.
		final String opco = this.secondary.getValue("opco").length() > 0 ? this.secondary
				.getValue("opco") : this.primary.getValue("opco");
		this.primary.setOpco(opco);
		this.secondary.setOpco(opco);
		// The origin labels are fixed by role: the primary is always "source" and the secondary
		// always "target".
		this.secondary.setOrigin("target");
		this.primary.setOrigin("source");
	}

	/** Builds the map of sections of both collections for serialization.
	 *  
	 * @return Map of section name to the rows of both collections
	 */
	public final Map<String, List<Map<String, String>>> buildSections() {
		
		// Each pair section is a two-row list with the primary's row at index 0 and the
		// secondary's at index 1.
		final HashMap<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
		
		result.put("MCTAccount", collectPair(this.primary.getAccount(), this.secondary.getAccount()));
		result.put("MCTApplication", collectPair(this.primary.getApplication(), this.secondary.getApplication()));
		result.put("MCTDevice", collectPair(this.primary.getDevice(), this.secondary.getDevice()));
		result.put("MCTNetworking", collectPair(this.primary.getNetworking(), this.secondary.getNetworking()));
		result.put("MCTUserFeedback", collectPair(this.primary.getFeedback(), this.secondary.getFeedback()));

		// and then the pages ...
		final Pages p1 = this.primary.getPages(), p2 = this.secondary.getPages();
		List<Map<String,String>> pageList = new ArrayList<Map<String,String>>();
		List<Map<String,String>> interactionList = new ArrayList<Map<String,String>>();
		// Primary pages and their interactions come before the secondary's. Within one collection
		// the order follows map iteration, which is unspecified.
		addPages(pageList, interactionList, p1);
		addPages(pageList, interactionList, p2);
		result.put("MCTPages", pageList);
		result.put("MCTPageInteractions", interactionList);
		
		// Contents
		final Contents m1 = this.primary.getContents(), m2 = this.secondary.getContents();
		List<Content> l1 = m1.contents, l2 = m2.contents;
		List<Map<String,String>> contentList = new ArrayList<Map<String,String>>();
		addContent(contentList, l1);
		addContent(contentList, l2);
		result.put("MCTContent", contentList);
		
		// Errors ...
		final Errors e1 = this.primary.getErrors(), e2 = this.secondary.getErrors();
		List<Map<String,String>> errorList = new ArrayList<Map<String,String>>();
		addErrors(errorList, e1);
		addErrors(errorList, e2);
		result.put("MCTErrors", errorList);
		
		result.put("MCTFunctionalDuration", collectPair(this.primary.getFunctionalDuration(), this.secondary.getFunctionalDuration()));
		// When the flag is off, the MCTOTG key is absent from the result rather than mapped to an
		// empty list.
		if (DataCollection.otgPresent) {
			result.put("MCTOTG", collectPair(this.primary.getOtg(), this.secondary.getOtg()));
		}
		
		return result;
	}

	// Given two objects, convert each to a map and collect in list
	static private List<Map<String,String>> collectPair(final Base p1, final Base p2) {
		final List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		list.add(p1.getValues());
		list.add(p2.getValues());
		return list;
	}
	
	/** Adds all the errors to parisList. Convert to map for posting.
	 */
	private static void addErrors(final List<Map<String,String>> parisList, final Errors obj) {
		ArrayList<Error> errorList = new ArrayList<Error>();
		if ((obj.errorCounts == null) || obj.errorCounts.isEmpty()) {
			Log.i("getErrorObjects()", "no DC urlClicksMap, map is empty (or null)!");
		} else {
			for (Map.Entry<Integer, Integer> entry : obj.errorCounts.entrySet()) {
				// A null timestamp map gives every entry of that collection a null timestamp.
				if ((entry == null) || (entry.getKey() == null)) {
					Log.w("getErrorObjects()", "protecting from urlClicksMap[i].entry==null(" + ((entry == null) ? "yes" : "no") + "), or entry.getKey()==null");
					continue;
				}
				// Session id and opco come from the Errors container, not from each entry. The
				// timestamp is null for a code with no recorded time.
				Error error = 
					new Error(obj.getValue("session_id"), obj.getValue("opco"), entry.getKey(),
							    entry.getValue(), (obj.errorTimestamps == null) ? null : obj.errorTimestamps.get(entry.getKey()));
				errorList.add(error);
			}
		}
		for (Error p : errorList) {
			parisList.add(p.getValues());
		}
	}
	
	/** Adds all the content to parisList. Convert to map for posting.
	 */
	private static void addContent(final List<Map<String,String>> parisList, final List<Content> contentList) {
		for (Content p : contentList) {
			parisList.add(p.getValues());
		}
	}
	
	// Adds each page to parisList and its interactions to interactionList
	private static void addPages(final List<Map<String, String>> parisList, final List<Map<String, String>> interactionList, final Pages pages) {
		// Interactions are flattened into one list. Each row carries its own page id, not its
		// position.
		for(Map.Entry<String, Page> page : pages.pages.entrySet()) {
			parisList.add(page.getValue().getValues());
			for(PageInteraction pageInteraction : page.getValue().interactions) {
				interactionList.add(pageInteraction.getValues());
			}
		}
	}

} // MergedCollection
