/*
 * Builds an OAuth2 token request: the constructor fixes the target path as the given host followed
 * by oauth2/token, and requestToken turns each non-null form argument into a body pair and each
 * non-null header argument into a header pair before asking the dispatcher for a POST operation.
 * The URI is built from the stored builder with an empty parameter table. The Authorization header
 * comes from HttpUtils using that URI and the finished body array, so the body must be complete
 * before signing. The returned operation is not run here.
 */
package com.bridato.lcc.atp.oauth2;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Token {

	private RESTDispatcher dispatcher;
	private HttpUtils httpUtils;
	private String authUser;
	private String authPassword;
	private UriBuilder uriBuilder;
	private Hashtable uriParams;

	public Token(RESTDispatcher dispatcher, HttpUtils httpUtils, String host, 
			String applicationIdHeader, String vipsService) {
		this.dispatcher = dispatcher;
		this.httpUtils = httpUtils;
		this.authUser = null;
		this.authPassword = null;
		this.uriBuilder = new UriBuilder(httpUtils);
		this.uriBuilder.addPathSegment(host);
		this.uriBuilder.addPathSegment("oauth2/token");
		this.uriParams = new Hashtable();
	}

	public final RESTOperation requestToken(boolean cancellable, Object context, RESTCallback callback, 
			String host,
			String applicationIdHeader,
			String vipsService,
			String accept,
			String client_id,
			String client_secret,
			String grant_type,
			String redirect_uri,
			String scope,
			String refresh_token,
			String assertion, 
			String code,
			String tenant_id,
			String token,
			String mediaType
			) {
		KeyValuePair[] bodyParams = null;
		Vector body = new Vector();
		KeyValuePair[] headerParams = null;
		Vector headers = new Vector();
		// Body pairs are appended in this fixed order and only for non-null arguments; for example
		// grant_type=refresh_token plus a refresh_token value yields exactly two pairs, grant_type
		// first.
		if(client_id != null) {
			body.addElement(new KeyValuePair("client_id", client_id));
		}
		if(client_secret != null) {
			body.addElement(new KeyValuePair("client_secret", client_secret));
		}
		if(grant_type != null) {
			body.addElement(new KeyValuePair("grant_type", grant_type));
		}
		if(redirect_uri != null) {
			body.addElement(new KeyValuePair("redirect_uri", redirect_uri));
		}
		if(scope != null) {
			body.addElement(new KeyValuePair("scope", scope));
		}
		if(refresh_token != null) {
			body.addElement(new KeyValuePair("refresh_token", refresh_token));
		}
		if(assertion != null) {
			body.addElement(new KeyValuePair("assertion", assertion));
		}
		if(code != null) {
			body.addElement(new KeyValuePair("code", code));
		}
		if(tenant_id != null) {
			body.addElement(new KeyValuePair("tenant_id", tenant_id));
		}
		if(token != null) {
			body.addElement(new KeyValuePair("token", token));
		}
		if(applicationIdHeader != null) {
			headers.addElement(new KeyValuePair("x-application-identifier", applicationIdHeader));
		}
		if(vipsService != null) {
			headers.addElement(new KeyValuePair("x-scope-service", vipsService));
		}
		// When every body argument is null, bodyParams stays null rather than becoming an empty
		// array, and that null is what both the signer and the dispatcher receive.
		if (body.size() > 0) {
			bodyParams = new KeyValuePair[body.size()];
			for(int i=0; i < body.size(); i++) {
				bodyParams[i] = (KeyValuePair)body.elementAt(i);
			}
		}
		String uri = uriBuilder.buildUri(uriParams, null);
		// Signing happens only after the body array and URI exist because both are inputs to it; a
		// null result adds no Authorization header, and a non-null one is placed after the x-
		// headers.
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
