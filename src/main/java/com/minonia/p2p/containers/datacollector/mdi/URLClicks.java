/*
 * Defines one URL-click row with no behaviour beyond Base, listing its columns: the clicked URL,
 * page id, click time, click count, opco and session id.
 */
package com.minonia.p2p.containers.datacollector.mdi;

import com.minonia.p2p.containers.datacollector.Base;
import com.minonia.p2p.containers.datacollector.DcColumnInfo;
import com.minonia.p2p.containers.datacollector.DcColumnTypes;

public class URLClicks extends Base {

	/**
	 * url_click_count is the one INTEGER column and url_click_time the one TIMESTAMP column; the
	 * rest are strings.
	 */
	public static DcColumnInfo[] columns = new DcColumnInfo[] {
			new DcColumnInfo( "url_clicked", DcColumnTypes.STRING, 250, true),
			new DcColumnInfo( "url_click_pageid", DcColumnTypes.STRING, 20, true),						
			new DcColumnInfo("url_click_time",DcColumnTypes.TIMESTAMP, 20, true),
			new DcColumnInfo("url_click_count", DcColumnTypes.INTEGER, true),
			new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true),
			new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true) 
		};
}
