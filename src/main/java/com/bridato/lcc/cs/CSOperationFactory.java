package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.rest.RESTDispatcher;

public class CSOperationFactory {
	/**
	 * getShareMediaType always returns the first entry.
	 */
	private static final String[] shareMediaTypes = new String[] {
			"application/vnd.bridato.cloud.share-1.0+xml" };

	/**
	 * A read-only property holding Auth token
	 */
	public final String getAuthToken() {
		return authToken;
	}

	/**
	 * Null until assigned. Passed on by the share and count operations.
	 */
	String authToken;

	static String getShareMediaType() {
		return shareMediaTypes[0];
	}

	RESTDispatcher dispatcher;
	HttpUtils httpUtils;
	Configuration configuration;
	DateFormatter dateFormatter;
	String userAgent;
	/**
	 * Pattern used to format since and until before they are sent.
	 */
	static String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
}
