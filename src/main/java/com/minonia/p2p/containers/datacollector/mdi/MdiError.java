/*
 * Holds one MDI error row (code, category, message, count, timestamp, opco and session id) and
 * turns those stored values into a JSONObject for output.
 */
package com.minonia.p2p.containers.datacollector.mdi;

import com.minonia.p2p.containers.datacollector.Base;
import com.minonia.p2p.containers.datacollector.DcColumnInfo;
import com.minonia.p2p.containers.datacollector.DcColumnTypes;

import org.json.JSONObject;

public class MdiError extends Base {

	/**
	 * error_count is the one INTEGER column and error_timestamp the one TIMESTAMP column; the
	 * others are strings.
	 */
	public static DcColumnInfo[] columns = { new DcColumnInfo("error_code", DcColumnTypes.STRING, true),
			                                 new DcColumnInfo("error_category", DcColumnTypes.STRING, 20, true),
			                                 new DcColumnInfo("error_message", DcColumnTypes.STRING, 20, true),
											 new DcColumnInfo("error_count", DcColumnTypes.INTEGER, true),
											 new DcColumnInfo("error_timestamp", DcColumnTypes.TIMESTAMP, 10, true),
			new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),			
			new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true) };

	/** Convert the error details to a JSONObject.
	 *
	 * @return the JSON object, or null if it could not be built
	 */
	@Override
	public final JSONObject toJson() {
		// Any exception while reading or putting a value is printed and turns the result into
		// null, so callers get null rather than a JSONException.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("error_code", this.getValue("error_code"));
			jsonObject.put("error_category", this.getValue("error_category"));
			jsonObject.put("error_message", this.getValue("error_message"));
			// The count is written as an int and the timestamp as the Date's toString form; all
			// other fields are written as strings.
			jsonObject.put("error_count", this.getInt("error_count"));
			jsonObject.put("error_timestamp", this.getDate("error_timestamp").toString());
			jsonObject.put("opco", this.getValue("opco"));
			jsonObject.put("session_id", this.getValue("session_id"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}	
}
