/*
 * Builds a POST request to the given host's sng/test/auth/wrap path, carrying wrap_name and
 * wrap_password as body pairs when they are non-null. requestWrap assembles the body pairs and
 * builds the URI from the stored builder. It then obtains an Authorization value from HttpUtils
 * over the method, URI and body, and hands everything to the dispatcher, returning the operation
 * without running it.
 */
package com.bridato.lcc.atp.sng.test.auth;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Wrap {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String authUser;
	private String authPassword;
	private UriBuilder uriBuilder;
	private Hashtable uriParams;

	public Wrap(RESTDispatcher dispatcher, HttpUtils httpUtils, String host, 
			String applicationIdHeader, String vipsService) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.authUser = null;
		this.authPassword = null;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(host);
		this.uriBuilder.addPathSegment("sng/test/auth/wrap");
		this.uriParams = new Hashtable();
	}

	public final RESTOperation requestWrap(boolean cancellable, Object context, RESTCallback callback, 
			String host,
			String vipsService,
			String wrapName,
			String wrapPassword,
			String mediaType
			) {
		KeyValuePair[] bodyParams = null;
		Vector body = new Vector();
		KeyValuePair[] headerParams = null;
		Vector headers = new Vector();
		// With both credentials set the body holds two pairs, wrap_name then wrap_password; with
		// neither, bodyParams remains null.
		if(wrapName != null) {
			body.addElement(new KeyValuePair("wrap_name", wrapName));
		}
		if(wrapPassword != null) {
			body.addElement(new KeyValuePair("wrap_password", wrapPassword));
		}
		if(vipsService != null) {
			headers.addElement(new KeyValuePair("x-scope-service", vipsService));
		}
		if (body.size() > 0) {
			bodyParams = new KeyValuePair[body.size()];
			for(int i=0; i < body.size(); i++) {
				bodyParams[i] = (KeyValuePair)body.elementAt(i);
			}
		}
		// The only possible headers are x-scope-service and, after signing, Authorization, so
		// headerParams is null when vipsService is null and no authorization value comes back.
		String uri = uriBuilder.buildUri(uriParams, null);
		String authorization = httpUtils.getAuthorizationHeader("POST", uri, bodyParams, authUser, 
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
		return dispatcher.newPostOperation(false, bodyParams, uri,
			headerParams, mediaType, null, context, callback);
	}
}
