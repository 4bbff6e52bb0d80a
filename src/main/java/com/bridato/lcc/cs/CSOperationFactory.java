package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.rest.RESTDispatcher;

import java.util.Date;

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
	 * configuration gives "defaultServer", the base URL of the share service; httpUtils holds the
	 * caller's access token.
	 */
	public CSOperationFactory(RESTDispatcher dispatcher, HttpUtils httpUtils, Configuration configuration,
			DateFormatter dateFormatter, String authToken, String userAgent) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.configuration = configuration;
		this.dateFormatter = dateFormatter;
		this.authToken = authToken;
		this.userAgent = userAgent;
	}

	/**
	 * Lists the caller's shares (GET shares); null filters are left out. The response object is a
	 * Shares.
	 */
	public final LCCOperation getShares(String filter, String direction, Date since, Date until, Integer count,
			Object context, LCCCallback callback) {
		CSOperationFactory$3 op = new CSOperationFactory$3();
		op.factory = this;
		op.filter = filter;
		op.direction = direction;
		op.since = since;
		op.until = until;
		op.count = count;
		op.context = context;
		op.callback5 = callback;
		op.callback = callback;
		op.run();
		return op;
	}

	/**
	 * Pattern used to format since and until before they are sent.
	 */
	static String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
}
