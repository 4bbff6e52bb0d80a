/*
 * Describes one marketing row. The columns table lists every key that the constructor writes.
 * toJson wraps the inherited name/value object as the only element of an "MCTMarketing" array, and
 * populate unwraps it.
 */
package com.minonia.p2p.containers.datacollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marketing extends Base {
	
	public static DcColumnInfo[] columns = {
			new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true),
			new DcColumnInfo("origin", DcColumnTypes.STRING, 10, true),
			new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
			new DcColumnInfo("imei", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("msisdn", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("marketing_click", DcColumnTypes.STRING, 10, false),//boolean
			new DcColumnInfo("target_app_ver", DcColumnTypes.STRING, 30, true),
			new DcColumnInfo("source_app_ver", DcColumnTypes.STRING, 30, true),
			new DcColumnInfo("source_manufacturer", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("source_model", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("source_os", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("target_os", DcColumnTypes.STRING, 20, false),
			new DcColumnInfo("session_id_type", DcColumnTypes.STRING, 10, false),
	};

    /**
     * Private, so within this class the no-argument constructor is the only way to create one.
     * Session id, origin and opco go through the Base setters; the other fields are written
     * directly with putString.
     */
    private Marketing(String sessionId, String origin, String opco, String imei, String msisdn,
			 boolean marketingClick, String targetAppVer, String sourceAppVer,
			 String sourceManufacturer, String sourceModel, String sourceOs, String targetOs,
			 String sessionIdType) {
        setSessionId(sessionId);
        setOrigin(origin);
        setOpco(opco);
        putString("imei", imei);
        putString("msisdn", msisdn);
		setMarketingClick(Boolean.FALSE);
        putString("target_app_ver", targetAppVer);
        putString("source_app_ver", sourceAppVer);
        putString("source_manufacturer", sourceManufacturer);
        putString("source_model", sourceModel);
        putString("source_os", sourceOs);
        putString("target_os", targetOs);
		putString("session_id_type", sessionIdType);
	}

    public Marketing(){
		this("", "", "", "SENSITIVE DATA", "SENSITIVE DATA", false, "", "", "", "", "", "", "");
	}
	
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray marketingArray = new JSONArray();
        // The array always holds exactly one element, the row built by the constructor and the
        // setters.
        marketingArray.put(super.toJson());
        json.put("MCTMarketing", marketingArray);
        return json;
	}
	
    @Override
    protected final void populate(JSONObject json) throws JSONException {
        // Reads element 0 only and hands it to the inherited populate; a missing key or an empty
        // array throws JSONException.
        JSONArray json2 = json.getJSONArray("MCTMarketing");
        super.populate(json2.getJSONObject(0));
	}	
	/**
	 * The column is typed STRING, so the flag is stored as the text "true" or "false"; a null
	 * argument throws NullPointerException.
	 */
	public final void setMarketingClick(Boolean marketingClick){
        putString("marketing_click", marketingClick.toString());
	}
}
