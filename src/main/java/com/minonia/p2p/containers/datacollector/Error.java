/*
 * Builds one error record for the data collector: the constructor writes session id, opco, code,
 * count and timestamp under the same keys that the columns table lists.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.Date;

public class Error extends Base {
	public static DcColumnInfo[] columns = {
		new DcColumnInfo("error_code",DcColumnTypes.INTEGER, true),
		new DcColumnInfo("error_count",DcColumnTypes.INTEGER, true),
		new DcColumnInfo("error_timestamp",DcColumnTypes.TIMESTAMP, 10, true) , 
		new DcColumnInfo("opco",DcColumnTypes.STRING, 10, true) , 
		new DcColumnInfo("session_id",DcColumnTypes.STRING, 36, true) 
		};

	public Error(String sessionId, String opco, int code, int count, Date timestamp){
		setSessionId(sessionId);
		setOpco(opco);
		putInt("error_code", code);
		putInt("error_count", count);
		putDate("error_timestamp", timestamp);
	}
}
