/*
 * Targets the auth resource under one session: the constructor stores the path root,
 * "sessions/{sessionId}", "auth" and the session id. put() expands them into a URL and obtains an
 * Authorization header for a PUT on that URL from HttpUtils. It then passes the URL, headers,
 * content-type and accept headers, idempotent key and callback to the dispatcher's newPutOperation
 * and returns that operation.
 */
package com.bridato.lcc.tv.sessions.sessionid;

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
    private String username;
    private String password;
    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Auth(RESTDispatcher dispatcher, HttpUtils httpUtils, String rootUri, String username,
            String password, String sessionId) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.username = null;
        this.password = null;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(rootUri);
        // The placeholder shares one segment with "sessions"; its value comes from pathParams
        // under the same "sessionId" key.
        uriBuilder.addPathSegment("sessions/{sessionId}");
        uriBuilder.addPathSegment("auth");
        pathParams = new Hashtable();
        // A null sessionId fails here, since Hashtable rejects null values.
        pathParams.put("sessionId", sessionId);
    }

    /**
     * acceptHeader is forwarded to newPutOperation unchanged; the request itself goes to
     * resourceUrl, built from pathParams.
     */
    public final RESTOperation put(boolean useSnapshot, Object idempotentKey, RESTCallback responseCallback, String contentTypeHeader,
            String acceptHeader) {
        
        KeyValuePair[] params = null;
        Vector httpHeaders = new Vector();
        if (0 < httpHeaders.size()) {
            params = new KeyValuePair[httpHeaders.size()];
            for (int index = 0; index < httpHeaders.size(); index++) {
                params[index] = (KeyValuePair)httpHeaders.elementAt(index);
            }
        }
        String resourceUrl = uriBuilder.buildUri(pathParams, null);
        // The header is requested anew on every call, with "PUT" and the URL just built as inputs.
        String authHeader = httpUtils.getAuthorizationHeader("PUT", resourceUrl, params, username, password);
        httpHeaders = new Vector();
        if (authHeader != null) {
            httpHeaders.addElement(new KeyValuePair("Authorization", authHeader));
        }
        // Without an Authorization header the array stays null, not empty, and null goes to the
        // dispatcher as the header list.
        Object[] httpHeadersArray = null;
        if (0 < httpHeaders.size()) {
            httpHeadersArray = new KeyValuePair[httpHeaders.size()];
            for (int index = 0; index < httpHeaders.size(); index++) {
                httpHeadersArray[index] = (KeyValuePair)httpHeaders.elementAt(index);
            }
        }
        return dispatcher.newPutOperation(false, params, resourceUrl, (KeyValuePair[]) httpHeadersArray, acceptHeader,
                contentTypeHeader, idempotentKey, responseCallback);
    }
}
