package com.minonia.p2p.containers.datacollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the root container for the JSON sent to the data collector.
 */
public class DataCollection extends Base {

	/**
	 * These column names match the keys that Base.setOpco and setSessionId write.
	 */
	public static DcColumnInfo[] columns = {
		new DcColumnInfo("opco",DcColumnTypes.STRING, 10, true) , 
		new DcColumnInfo("session_id",DcColumnTypes.STRING, 36, true) 
		};

	/**
	 * Indicates if there is actually data present on the user feedback sub-tree.
	 */
	public static boolean feedbackPresent = false;
/**
 * Indicates if there is actually data present on the OTG sub-tree.
 */
	public static boolean otgPresent = false;
	
	/**
	 * the device status container
	 */
	private Device device;
	
	/**
	 * the account status container
	 */
	private Account account;
	
	/**
	 * the application status container
	 */
	private Application application;
	
	/**
	 * the networking status container
	 */
	private Networking networking;
	
	/**
	 * the pages and their interactions container
	 */
	private Pages pages;

	/**
	 * the content container
	 */
	private Contents contents;

	/**
	 * Errors that occured during the transfer.
	 */
	private Errors errors;

    /**
     * Use this when you need additional name/pair values associated with the session.
     */
    private NPValues additional;

	/**
	 * This contains the user feedback.
	 */
	private Feedback feedback;

	/**
	 * This contains the duration of each functional component that must be measured.
	 */
	private FunctionalDuration functionalDuration;

	/**
	 * This contains the statistics of the OTG transfer.
	 */
	private OTG otg;

	@Override
	/**
	 * Resets the child containers.
	 */
	public final void clear() {
		// Each child clears its own values as well as the root's.
		super.clear();
		device.clear();
		account.clear();
		contents.clear();
		application.clear();
		networking.clear();
		pages.clear();
		errors.clear();
        additional.clear();
		feedback.clear();
		functionalDuration.clear();
		otg.clear();
	}

	public DataCollection() {
		this("","");
	}

	/**
	 * Creates an empty root container.
	 * @param opco the operating company
	 * @param sessionId the session identifier
	 */
	private DataCollection(String opco, String sessionId) {
		// Every child must exist before the cascading setters below run, or they would hit a null
		// child.
		device = new Device();
		account = new Account();
		contents = new Contents();
		application = new Application();
		networking = new Networking();
		pages = new Pages();
		errors = new Errors();
        additional = new NPValues();
		feedback = new Feedback();
		functionalDuration = new FunctionalDuration();
		otg = new OTG();
		// This must follow child creation, because setSessionId and setOpco cascade into every
		// child.
		setSessionId(sessionId);
		setOpco(opco);
	}

	public DataCollection(JSONObject json) throws JSONException {
		// The children are set by populate during super(json). The fields have no initializers, so
		// the parsed values survive.
		super(json);
	}

	/**
	 * the device container
	 */
	public final Device getDevice() {
		return device;
	}

	/**
	 * the application container
	 */
	public final Application getApplication() {
		return application;
	}

	/**
	 * the networking container
	 */
	public final Networking getNetworking() {
		return networking;
	}

	/**
	 * the contents container
	 */
	public final Contents getContents() {
		return contents;
	}

	/**
	 * the account container
	 */
	public final Account getAccount() {
		return account;
	}
	
	/**
	 * Use this when you need additional name/pair values associated with the session.
	 */
	public final NPValues getAdditional() {
		return additional;
	}

	/**
	 * This contains the user feedback.
	 */
	public final Feedback getFeedback() {
		return feedback;
	}

	/**
	 * This contains the duration of each functional component that must be measured.
	 */
	public final FunctionalDuration getFunctionalDuration() {
		return functionalDuration;
	}

	/**
	 * the OTG container
	 */
	public final OTG getOtg() {
		return otg;
	}

/**
 * Cascade the id, so it doesn't have to be explicitly set for all children
 */
	@Override
	public final void setSessionId(String sessionId) {
		super.setSessionId(sessionId);
		device.setSessionId(sessionId);
		account.setSessionId(sessionId);
		contents.setSessionId(sessionId);
		application.setSessionId(sessionId);
		networking.setSessionId(sessionId);
		pages.setSessionId(sessionId);
		errors.setSessionId(sessionId);
        additional.setSessionId(sessionId);
		feedback.setSessionId(sessionId);
		functionalDuration.setSessionId(sessionId);
		otg.setSessionId(sessionId);
	}
	
/**
 * Cascade the opco, so it doesn't have to be explicitly set for all children
 */
	@Override
	public final void setOpco(String opco) {
		super.setOpco(opco);
		device.setOpco(opco);
		account.setOpco(opco);
		contents.setOpco(opco);
		application.setOpco(opco);
		networking.setOpco(opco);
		pages.setOpco(opco);
		errors.setOpco(opco);
        additional.setOpco(opco);
		feedback.setOpco(opco);
		functionalDuration.setOpco(opco);
		otg.setOpco(opco);
	}
	
	public final Pages getPages() {
		return pages;
	}
	
	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("MCTDevice", device.toJson());
		json.put("MCTAccount", account.toJson());
		json.put("MCTApplication", application.toJson());
		json.put("MCTNetworking", networking.toJson());
		json.put("MCTPages", pages.toJson());
		json.put("MCTContent", contents.toJson());
		json.put("MCTErrors", errors.toJson());
	 	json.put("MCTPageInteractions", pageInteractionsJson());
		json.put("MCTAdditional", additional.toJson());
		json.put("MCTFunctionalDuration", functionalDuration.toJson());
		// These flags are static and shared by every DataCollection, so one non-empty Feedback
		// setter anywhere turns the user feedback section on.
		if (feedbackPresent)
		    json.put("MCTUserFeedback", feedback.toJson());
		if (otgPresent)
			json.put("MCTOTG", otg.toJson());
		return json;
	}

    private JSONObject pageInteractionsJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray an = new JSONArray();
        // Interactions from all pages are flattened into one array, in the pages map's iteration
        // order.
        for (Page p : pages.pages.values()) {
            for (PageInteraction pi : p.interactions) {
                an.put(pi.toJson());
            }
        }
        json.put("MCTPageInteractions", an);

        // {"MCTPageInteractions":[{},{},{},{},{}]}

        return json;
    }

	@Override
	public final void setOrigin(String origin){
		super.setOrigin(origin);
		application.setOrigin(origin);
		device.setOrigin(origin);
		account.setOrigin(origin);
		pages.setOrigin(origin);
		networking.setOrigin(origin);
        additional.setOrigin(origin);
		feedback.setOrigin(origin);
		functionalDuration.setOrigin(origin);
		otg.setOrigin(origin);
	}


	/**
	 * @param json the serialized JSON object
	 * @throws JSONException
	 */
	@Override
	protected final void populate(JSONObject json) throws JSONException {
		super.populate(json);
		// Missing sections fall back to empty containers. The exceptions are pages, which is built
		// even from a null object, and page interactions, which are required.
		JSONObject j = json.optJSONObject("MCTDevice");
		device = j == null ? new Device() : new Device(j);
		j = json.optJSONObject("MCTAccount");
		account = j == null ? new Account() : new Account(j);
		j = json.optJSONObject("MCTApplication");
		application = j == null ? new Application() : new Application(j);
		j = json.optJSONObject("MCTNetworking");
		networking = j == null ? new Networking() : new Networking(j);
		j = json.optJSONObject("MCTContent");
		contents = j == null ? new Contents() : new Contents(j);
		j = json.optJSONObject("MCTPages");
		pages = new Pages(j, "MCTPages");
		if (json != null){
			// This must come after pages, because each interaction is attached to its page by
			// page_id. Interactions whose page_id matches no page are dropped, and a missing
			// MCTPageInteractions throws JSONException.
			JSONObject interactions = json.getJSONObject("MCTPageInteractions");  
			JSONArray pageInteractions = interactions.getJSONArray("MCTPageInteractions");
			for (int i = 0; i < pageInteractions.length(); i++ ) {   
				PageInteraction pageInteraction = new PageInteraction(pageInteractions.getJSONObject(i));  
				if (pages.pages.containsKey(pageInteraction.getValue("page_id")))
					pages.pages.get(pageInteraction.getValue("page_id")).interactions.add(pageInteraction);
			}   
		}
		j = json.optJSONObject("MCTErrors");
		// Errors looks for its array under the given key inside this object, so the input nests as
		// MCTErrors.MCTErrors.
		errors = j == null ? new Errors() : new Errors(j, "MCTErrors");
        j = json.optJSONObject("MCTAdditional");
        additional = j == null ? new NPValues() : new NPValues(j, "MCTAdditional");
		j = json.optJSONObject("MCTUserFeedback");
		feedback = j == null ? new Feedback() : new Feedback(j);
		j = json.optJSONObject("MCTFunctionalDuration");
		functionalDuration = j == null ? new FunctionalDuration() : new FunctionalDuration(j);
		j = json.optJSONObject("MCTOTG");
		otg = j == null ? new OTG() : new OTG(j);
	}

	/**
	 * @return the errors
	 */
	public final Errors getErrors() {
		return errors;
	}
}
