/*
 * Builds the path root, "sessions", "{sessionId}" once in the constructor and keeps the session id
 * in pathParams under the placeholder's name. delete() expands these into a URL and asks HttpUtils
 * for an Authorization header for a DELETE on it. It then hands the URL, headers, accept and
 * content-type headers, idempotent key and callback to the dispatcher's newDeleteOperation and
 * returns the operation that call creates.
 */
package com.bridato.lcc.tv.sessions;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class SessionId {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String username;
    private String password;
    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public SessionId(RESTDispatcher dispatcher, HttpUtils httpUtils, String rootUri,
            String username, String password, String sessionId) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.username = null;
        this.password = null;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(rootUri);
        uriBuilder.addPathSegment("sessions");
        uriBuilder.addPathSegment("{sessionId}");
        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null sessionId throws NullPointerException here
        // rather than when the request is made.
        pathParams.put("sessionId", sessionId);
    }

    public final RESTOperation delete(boolean useSnapshot, Object idempotentKey, RESTCallback responseCallback, String contentTypeHeader,
            String acceptHeader) {
        
        KeyValuePair[] params = null;
        Vector httpHeaders = new Vector();
        if (0 < httpHeaders.size()) {
            params = new KeyValuePair[httpHeaders.size()];
            for (int index = 0; index < httpHeaders.size(); index++) {
                params[index] = (KeyValuePair)httpHeaders.elementAt(index);
            }
        }
        // The URL is rebuilt on every call from the fixed segments and the stored session id.
        String serviceUrl = uriBuilder.buildUri(pathParams, null);
        String authHeader = httpUtils.getAuthorizationHeader("DELETE", serviceUrl, params, username, password);
        httpHeaders = new Vector();
        if (authHeader != null) {
            httpHeaders.addElement(new KeyValuePair("Authorization", authHeader));
        }
        // When HttpUtils returns no header the array stays null rather than empty, and the
        // dispatcher receives null as the header list.
        Object[] httpHeadersArray = null;
        if (0 < httpHeaders.size()) {
            httpHeadersArray = new KeyValuePair[httpHeaders.size()];
            for (int index = 0; index < httpHeaders.size(); index++) {
                httpHeadersArray[index] = (KeyValuePair)httpHeaders.elementAt(index);
            }
        }
        return dispatcher.newDeleteOperation(false, params, serviceUrl, (KeyValuePair[]) httpHeadersArray, acceptHeader,
                contentTypeHeader, idempotentKey, responseCallback);
    }
}
