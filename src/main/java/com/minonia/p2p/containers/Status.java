package com.minonia.p2p.containers;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.helpers.JSONHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Status class contains the details of the current status of a P2P transfer.
 */
public class Status implements Serializable {
	// Statuses
    /**
     * There is no status to present.
     */
    public static final String NONE = "none";

    /**
     * An error occurred.
     */
    public static final String ERROR = "error";

    public static final String PINGED = "pinged";

    public static final String REQUESTING = "requesting";

    /**
     * The transfer has started.
     */
    public static final String STARTED = "started";

    /**
     * The transfer has been suspended.
     */
    public static final String PAUSED = "paused";

    /**
     * The transfer has resumed after being paused.
     */
    public static final String RESUMED = "resumed";

    /**
     * The transfer is complete.
     */
    public static final String COMPLETE = "complete";

    /**
     * A transfer is in progress.
     * <p>
     * The purpose of the Status object is to report the current progress of each item category
     * that is being transferred.  The payload that is included with this status is an array of
     * ItemCategory objects that contain the data needed for such reporting.
     */
    public static final String PROGRESS = "progress";

    /**
     * The transfer has been cancelled.
     */
    public static final String CANCELLED = "cancelled";

    public static final String USER_FINISHED = "userFinished";

    /**
     * Indicates that the app has closed.
     */
	public static final String APP_EXIT = "appExit";
	
    /**
     * constructor
     * @param status status in string format
     * @param categories an array of category objects with detailed status.
     * @param currentClass HTML class currently active when the transmission occurred.
     * @param eta Estimated time of arrival.
     * @throws P2PException If the status is invalid.
     */
    public Status(String status, ItemCategory[] categories, String currentClass, long eta) throws P2PException {
		super();
		// The string is checked before any field is set. An unknown string throws P2PException,
		// and a null one throws NullPointerException from compareTo.
		this.status = stringToStatus(status);
		this.categories = categories;
		this.currentClass = currentClass;
        this.eta = eta;
	}

    /**
     * constructor
     * @param categories The categories will be placed into a PROGRESS status object.
     * @throws P2PException We shouldn't get this, but if the statuses are wrong...
     */
	public Status(ItemCategory[] categories) throws P2PException {
		// A progress status built this way gets an empty current class and an eta of 0.
		this(PROGRESS, categories, "", 0);
	}

    /**
     * constructor
     * @param status Make a non-progress status object.
     * @throws P2PException We shouldn't get this, but if the statuses are wrong...
     */
    public Status(String status) throws P2PException {
        // Categories are left null, so this form suits statuses that carry no payload.
        this(status, null, "", 0);
    }

    /**
     * constructor
     * @param status The status to use without any strings attached.
     */
    public Status(Statuses status) {
        // This skips string validation, and categories stays null.
        this.status = status;
        this.currentClass = "";
        this.eta = 0;
    }

    /**
     * @return Estimated time to finish.
     */
    public long getEta() {
        return eta;
    }

    /**
     * @return Return a chance to get at the categories.
     */
	public ItemCategory[] getCategories() {
		return categories;
	}

    /**
     * @return The Statuses enum.
     */
	public Statuses getStatus() {
		return status;
	}

    /**
     * @return The HTML class currently active when the transmission occurred.
     */
	public String getCurrentClass() {
		return currentClass;
	}

    /**
     * Turn a string into the specific Status value.
     * @param status The status.
     * @return The Statuses enum for the status.
     * @throws P2PException If no such status.
     */
    public static Statuses stringToStatus(String status) throws P2PException {
		Statuses s;
        // Each string constant must be matched here, in statusToString and by an enum value. A
        // string missing here is rejected with P2PException even when the enum has the value.
        if (ERROR.compareTo(status) == 0)
            s = Statuses.error;
        else if (PINGED.compareTo(status) == 0)
            s = Statuses.pinged;
        else if (REQUESTING.compareTo(status) == 0)
            s = Statuses.requesting;
        else if (STARTED.compareTo(status) == 0)
            s = Statuses.started;
        else if (PAUSED.compareTo(status) == 0)
            s = Statuses.paused;
        else if (RESUMED.compareTo(status) == 0)
            s = Statuses.resumed;
        else if (COMPLETE.compareTo(status) == 0)
            s = Statuses.complete;
        else if (PROGRESS.compareTo(status) == 0)
            s = Statuses.progress;
        else if (CANCELLED.compareTo(status) == 0)
            s = Statuses.cancelled;
        else if (USER_FINISHED.compareTo(status) == 0)
            s = Statuses.userFinished;
        else if (NONE.compareTo(status) == 0)
            s = Statuses.none;
        else if (APP_EXIT.compareTo(status) == 0)
			s = Statuses.appExit;
        else
			throw new P2PException("Invalid status");
		return s;
	}

    /**
     * Turn a Statuses enum value into a string.
     * @param status The Statuses enum for the status.
     * @return The status.
     * @throws P2PException If no such status.
     */
    public static String statusToString(Statuses status) throws P2PException {
		String s;
		// A null argument makes the switch throw NullPointerException.
		switch (status) {
		
            case error:
                s = ERROR;
		        break;

            case pinged:
                s = PINGED;
                break;

            case requesting:
                s = REQUESTING;
                break;

            case started:
                s = STARTED;
                break;

            case paused:
                s = PAUSED;
                break;

            case resumed:
                s = RESUMED;
                break;

            case complete:
                s = COMPLETE;
                break;

            case progress:
                s = PROGRESS;
                break;

            case cancelled:
                s = CANCELLED;
                break;

            case userFinished:
                s = USER_FINISHED;
                break;

			case appExit:
				s = APP_EXIT;
				break;

			case none:
				s = NONE;
				break;

			// This is reached only by an enum value that has no case above, so a new constant
			// needs a case added here.
			default:
				throw new P2PException("Invalid status");
		}
		return s;
	}

    /**
     * @return A JSONObject of this object.
     * @throws JSONException If a value is a non-finite number.
     * @throws P2PException If no such status.
     */
    public JSONObject asJson() throws JSONException, P2PException {
        JSONObject json;
        // This starts from the single status key. The current class and eta are always added, and
        // the payload only for progress.
        json = asJson(getStatus());

        json.put(CURRENT_CLASS, getCurrentClass());
        json.put(ETA, getEta());
        if (getStatus() == Statuses.progress)
            json.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(getCategories()));
        return json;
    }

    @Override
    public String toString() {
        StringBuilder sb;
        try {
            sb = new StringBuilder(asJson().toString());
        }
        catch (Exception e) {
            // Any failure, including an unknown status, falls back to Object's identity string, so
            // toString itself does not throw.
            sb = new StringBuilder(super.toString());
        }

        return sb.toString();

    }
    /**
     * If the status is not progress the category object can be omitted.
     * This method is provided for use for messages that do not have categories.
     * @param status Status.
     * @return A JSONObject of this object.
     * @throws JSONException If a value is a non-finite number.
     * @throws P2PException If no such status.
     */
    public static JSONObject asJson(Statuses status) throws JSONException, P2PException {
        JSONObject json = new JSONObject();
        json.put(STATUS_KEY, statusToString(status));
        return json;
	}

	/**
	 * The result is always tagged as progress, and no current class or eta is written.
	 */
	public static JSONObject asJson(ItemCategory[] itemCategories) throws JSONException, P2PException {
		JSONObject json = asJson(Statuses.progress);
        json.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(itemCategories));
		return json;
	}

    /**
     * This gives the same output as the instance asJson for the given Status.
     */
    public static JSONObject asJson(Status status) throws JSONException, P2PException {
        JSONObject json = asJson(status.getStatus());

        json.put(CURRENT_CLASS, status.getCurrentClass());
        json.put(ETA, status.getEta());
        if (status.getStatus() == Statuses.progress)
            json.put(PAYLOAD_KEY, new JSONHelper().categoriesToJson(status.getCategories()));
        return json;
    }

    /**
     * @param statusJSON A JSON describing a Status
     * @return a new Status object
     * @throws JSONException If a value is a non-finite number.
     * @throws P2PException If no such status.
     */
    public static Status fromJson(JSONObject statusJSON) throws JSONException, P2PException {
        // The status key is required; getString throws JSONException if it is absent.
        String status = statusJSON.getString(STATUS_KEY);

        // This is built first so the string is validated and its enum value is known before the
        // optional keys are read.
        Status stat = new Status(status);

        String cls = "";
        if (statusJSON.has(CURRENT_CLASS)) {
            cls = statusJSON.getString(CURRENT_CLASS);
        }

        long eta = 0;
        if (statusJSON.has(ETA)) {
            eta = statusJSON.getLong(ETA);
        }

        // For progress the object is rebuilt with the class and eta read above, and the payload
        // key must then be present.
        if (stat.getStatus() == Statuses.progress)
            stat = new Status(status, new JSONHelper().categoriesFromJson(statusJSON.getJSONArray(PAYLOAD_KEY)), cls, eta);
        else
            stat = new Status(status, null, cls, eta);

        return stat;
    }

    /**
     * These key names are shared by asJson and fromJson, so renaming one breaks reading JSON
     * written under the old name.
     */
    static final String CURRENT_CLASS = "currentclass";
    static final String ETA = "eta";
    static final String STATUS_KEY = "status";
    static final String PAYLOAD_KEY = "payload";
    /**
     * The current status.
     */
    Statuses status;
    /**
     * The HTML class currently active when the transmission occurred.
     */
    final String currentClass;
    final long eta;
    /**
     * The array of ItemCategory objects.
     */
	ItemCategory[] categories;


    /**
     * This is a list of all of the statuses with which this software has to concern itself.
     */
    public static enum Statuses {
        none ,
        error ,
        pinged ,
        requesting ,
        started ,
        paused ,
        resumed ,
        complete ,
        progress ,
        cancelled ,
        userFinished,
        appExit
    }
	
		
}
