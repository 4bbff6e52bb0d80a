/*
 * Builds a GET request to the host's shares path for listing shares, with optional filter,
 * direction, since, until and count values. getShares packs each non-null value into the parameter
 * array and builds the URI from the stored builder. It then asks HttpUtils for an Authorization
 * value over GET, the URI and those parameters, and passes them with the host argument to the
 * dispatcher's GET operation.
 */
package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Shares {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String authUser;
	private String authPassword;
	private UriBuilder uriBuilder;
	private Hashtable uriParams;

	/**
	 * Construct a shares operation.
	 * @param host the scheme, host, and port to construct the request URIs from
	 *
	 */
	public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, String host, 
			String applicationIdHeader, String vipsService) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.authUser = null;
		this.authPassword = null;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(host);
		this.uriBuilder.addPathSegment("shares");
		this.uriParams = new Hashtable();
	}

	/**
	 * since and until arrive already formatted, as CSOperationFactory$3 does with its date
	 * pattern, and count arrives as the decimal string produced by Integer.toString.
	 */
	public final RESTOperation getShares(boolean cancellable, Object context, RESTCallback callback, 
			String host,
			String token,
			String filter,
			String direction,
			String since,
			String until,
			String count,
			String offset,
			String mediaType
			) {
		KeyValuePair[] bodyParams = null;
		Vector body = new Vector();
		KeyValuePair[] headerParams = null;
		Vector headers = new Vector();
		if(filter != null) {
			body.addElement(new KeyValuePair("filter", filter));
		}
		if(direction != null) {
			body.addElement(new KeyValuePair("direction", direction));
		}
		if(since != null) {
			body.addElement(new KeyValuePair("since", since));
		}
		if(until != null) {
			body.addElement(new KeyValuePair("until", until));
		}
		if(count != null) {
			body.addElement(new KeyValuePair("count", count));
		}
		// The parameters travel as the body argument of newGetOperation; with all five values null
		// the array stays null, and with only count=20 it holds one pair.
		if (body.size() > 0) {
			bodyParams = new KeyValuePair[body.size()];
			for(int i=0; i < body.size(); i++) {
				bodyParams[i] = (KeyValuePair)body.elementAt(i);
			}
		}
		String uri = uriBuilder.buildUri(uriParams, null);
		String authorization = httpUtils.getAuthorizationHeader("GET", uri, bodyParams, authUser, 
				authPassword);
		if (authorization != null) {
			headers.addElement(new KeyValuePair("Authorization", authorization));
		}
		if (headers.size() > 0) {
			headerParams = new KeyValuePair[headers.size()];
			for(int i=0; i < headers.size(); i++) {
				headerParams[i] = (KeyValuePair)headers.elementAt(i);
			}
		}
		return dispatcher.newGetOperation(false, bodyParams, uri,
		headerParams, mediaType, host, context, callback);
	}
}
