/*
 * Builds a POST to the host's auth path whose body carries any non-null shareUid, inviteKey,
 * inviteSecret and pin values. requestAuth collects those pairs, builds the URI and asks HttpUtils
 * for an Authorization value over POST, the URI and the body. It passes the result to the
 * dispatcher, and unlike the token and wrap builders it forwards its host argument as the sixth
 * dispatcher argument.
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

public class Auth {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String authUser;
	private String authPassword;
	private UriBuilder uriBuilder;
	private Hashtable uriParams;

	public Auth(RESTDispatcher dispatcher, HttpUtils httpUtils, String host, 
			String applicationIdHeader, String vipsService) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.authUser = null;
		this.authPassword = null;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(host);
		this.uriBuilder.addPathSegment("auth");
		this.uriParams = new Hashtable();
	}

	public final RESTOperation requestAuth(boolean cancellable, Object context, RESTCallback callback, 
			String host,
			String shareUid,
			String inviteKey,
			String inviteSecret,
			String pin,
			String mediaType
			) {
		KeyValuePair[] bodyParams = null;
		Vector body = new Vector();
		KeyValuePair[] headerParams = null;
		Vector headers = new Vector();
		// Pairs keep this order; for example an invite key and secret with no share id or pin give
		// a two-element body, inviteKey then inviteSecret.
		if(shareUid != null) {
			body.addElement(new KeyValuePair("shareUid", shareUid));
		}
		if(inviteKey != null) {
			body.addElement(new KeyValuePair("inviteKey", inviteKey));
		}
		if(inviteSecret != null) {
			body.addElement(new KeyValuePair("inviteSecret", inviteSecret));
		}
		if(pin != null) {
			body.addElement(new KeyValuePair("pin", pin));
		}
		if (body.size() > 0) {
			bodyParams = new KeyValuePair[body.size()];
			for(int i=0; i < body.size(); i++) {
				bodyParams[i] = (KeyValuePair)body.elementAt(i);
			}
		}
		String uri = uriBuilder.buildUri(uriParams, null);
		String authorization = httpUtils.getAuthorizationHeader("POST", uri, bodyParams, authUser, 
				authPassword);
		// No other header is added here, so a null authorization leaves headerParams null.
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
		headerParams, mediaType, host, context, callback);
	}
}
