/*
 * Builds REST operations that post or delete named system attributes on the repository's sysattr
 * endpoint. The constructor fixes the base URI and the userUid query parameter once. Each call
 * then gathers its optional parameters, computes an authorization header over the method, URI and
 * parameters, and hands everything to the dispatcher. The operation the dispatcher creates is
 * returned. No field changes after construction, so calls share only the builder and the fixed
 * parameters.
 */
package com.bridato.lcc.dv.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Sysattr {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;

    private String username;
    private String password;

    private UriBuilder uriBuilder;
    private Hashtable fixedParams;

	public Sysattr(RESTDispatcher dispatcher, HttpUtils httpUtils, String dataViewRepositoryUri, String appUid, String appKey, String userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        // Credentials stay null; both request methods pass them unchanged to
        // getAuthorizationHeader.
        this.username = null;
        this.password = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(dataViewRepositoryUri);
        uriBuilder.addPathSegment("repository/sysattr");
        // Hashtable rejects null values, so a null userUid throws NullPointerException here.
        fixedParams = new Hashtable();
        fixedParams.put("userUid", userUid);
	}

    /**
     * Parameters are added in the order name, value, each uri element, then createVersion,
     * skipping nulls. For example, name "n", value null and uri {"a","b"} give three pairs:
     * name=n, uri=a, uri=b.
     */
    public final RESTOperation postSysattr(boolean async, Object operationTag, RESTCallback callback, String contentType, String name, String value, String[] uri, String createVersion, String accept) {
        RESTOperation restOperation = null;
        KeyValuePair[] params = null;
        KeyValuePair[] headers = null;
        Vector paramsV = new Vector();
        Vector headersV = new Vector();

        if (name != null)
            paramsV.addElement(new KeyValuePair("name", name));
        if (value != null)
            paramsV.addElement(new KeyValuePair("value", value));
        if (uri != null) {
            for (int i = 0; i < uri.length; i++)
                paramsV.addElement(new KeyValuePair("uri", uri[i]));
        }
        if (createVersion != null)
            paramsV.addElement(new KeyValuePair("createVersion", createVersion));

        // Left null rather than an empty array when no parameter was given.
        if (paramsV.size() > 0) {
            params = new KeyValuePair[paramsV.size()];
            for (int i = 0; i < paramsV.size(); i++)
                params[i] = (KeyValuePair) paramsV.elementAt(i);
        }

        // The URI carries only the fixed userUid; the per-call parameters go to the dispatcher
        // separately and are also passed to getAuthorizationHeader.
        String fullUri = uriBuilder.buildUri(fixedParams, null);
        String authHeader = httpUtils.getAuthorizationHeader("POST", fullUri, params, username, password);
        // No Authorization header is added when the computed value is null, and headers then stays
        // null.
        if (authHeader != null)
            headersV.addElement(new KeyValuePair("Authorization", authHeader));

        if (headersV.size() > 0) {
            headers = new KeyValuePair[headersV.size()];
            for (int i = 0; i < headersV.size(); i++)
                headers[i] = (KeyValuePair) headersV.elementAt(i);
        }

        restOperation = dispatcher.newPostOperation(false, params, fullUri, headers, accept, contentType, operationTag, callback);

        return restOperation;
    }

    /**
     * Follows the same flow as postSysattr without a value parameter, using DELETE for both the
     * auth header and the operation.
     */
    public final RESTOperation deleteSysattr(boolean async, Object operationTag, RESTCallback callback, String contentType, String name, String[] uri, String createVersion, String accept) {
        RESTOperation restOperation = null;
        KeyValuePair[] params = null;
        KeyValuePair[] headers = null;
        Vector paramsV = new Vector();
        Vector headersV = new Vector();

        if (name != null)
            paramsV.addElement(new KeyValuePair("name", name));
        if (uri != null) {
            for (int i = 0; i < uri.length; i++)
                paramsV.addElement(new KeyValuePair("uri", uri[i]));
        }
        if (createVersion != null)
            paramsV.addElement(new KeyValuePair("createVersion", createVersion));

        if (paramsV.size() > 0) {
            params = new KeyValuePair[paramsV.size()];
            for (int i = 0; i < paramsV.size(); i++)
                params[i] = (KeyValuePair) paramsV.elementAt(i);
        }

        // Built per call from the same builder and fixed parameters, so both methods target the
        // same URI.
        String fullUri = uriBuilder.buildUri(fixedParams, null);
        String authHeader = httpUtils.getAuthorizationHeader("DELETE", fullUri, params, username, password);
        if (authHeader != null)
            headersV.addElement(new KeyValuePair("Authorization", authHeader));

        if (headersV.size() > 0) {
            headers = new KeyValuePair[headersV.size()];
            for (int i = 0; i < headersV.size(); i++)
                headers[i] = (KeyValuePair) headersV.elementAt(i);
        }

        restOperation = dispatcher.newDeleteOperation(false, params, fullUri, headers, accept, contentType, operationTag, callback);

        return restOperation;
    }
}
