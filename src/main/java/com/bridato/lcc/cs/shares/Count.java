package com.bridato.lcc.cs.shares;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the request that counts the caller's shares (GET shares/count), with the same filters as
 * the share listing.
 */
public class Count {
	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private UriBuilder uriBuilder;
	private Hashtable uriParams;

	public Count(RESTDispatcher dispatcher, HttpUtils httpUtils, String host,
			String applicationIdHeader, String vipsService) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(host);
		this.uriBuilder.addPathSegment("shares/count");
		this.uriParams = new Hashtable();
	}

	/**
	 * Null filters are left out of the query.
	 */
	public final RESTOperation fetchCount(boolean cancellable, Object context, RESTCallback callback,
			String host, String filter, String direction, String since, String until, String offset, String mediaType) {
		Vector query = new Vector();
		String[] names = {"filter", "direction", "since", "until"};
		String[] values = {filter, direction, since, until};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				query.addElement(new KeyValuePair(names[i], values[i]));
			}
		}
		KeyValuePair[] queryParams = null;
		if (query.size() > 0) {
			queryParams = new KeyValuePair[query.size()];
			query.copyInto(queryParams);
		}
		String uri = uriBuilder.buildUri(uriParams, null);
		String authorization = httpUtils.getAuthorizationHeader("GET", uri, queryParams, null, null);
		KeyValuePair[] headerParams = authorization != null
				? new KeyValuePair[] {new KeyValuePair("Authorization", authorization)} : null;
		return dispatcher.newGetOperation(false, queryParams, uri, headerParams, mediaType, host, context, callback);
	}
}
