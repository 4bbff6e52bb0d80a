/*
 * Builds, without sending, a GET request for a folder's content under a "<deployment>/folder"
 * path. The request carries a uri query parameter, an optional showDeleted parameter and an
 * Authorization header when signing yields one. The path segments and the userUid path parameter
 * are fixed in the constructor. getContent signs each request and returns the operation created by
 * the RESTDispatcher, with the byte range attached.
 */
package com.bridato.lcc.dv;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Folder {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private UriBuilder uriBuilder;
    /**
     * Holds only userUid, which is given to buildUri each time the path is built.
     */
    private Hashtable pathParams;
    private String userName;
    private String password;

    public Folder(RESTDispatcher dispatcher, HttpUtils httpUtils, String deployment, String env, String consumer, String userId) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        // Both are set to null here and passed as the credentials when signing.
        this.userName = null;
        this.password = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(deployment);

        uriBuilder.addPathSegment("folder");

        pathParams = new Hashtable();
        pathParams.put("userUid", userId);
    }

    public final RESTOperation getContent(boolean async, Object tag, RESTCallback callback, String transferRange,
            String uri, String showDeleted, String detail, String accept) {
        // A null uri fails at build time with IllegalArgumentException, before any operation
        // exists.
        if (uri == null) {
            throw new IllegalArgumentException("Parameter String uri is required and must not be null");
        }
        Vector qparams = new Vector();
        Vector headerparams = new Vector();


        KeyValuePair[] queryKvPairs = null;

        KeyValuePair[] headers = null;

        if (uri != null) {
            // uri always comes first in the query, followed by showDeleted when it is non-null.
            qparams.addElement(new KeyValuePair("uri", uri));
        }

        if (showDeleted != null) {
            qparams.addElement(new KeyValuePair("showDeleted", showDeleted));
        }

        if (qparams.size() > 0) {
            queryKvPairs = new KeyValuePair[qparams.size()];

            for (int i = 0; i < qparams.size(); i++){
                queryKvPairs[i] = (KeyValuePair)qparams.elementAt(i);
            }
        }

        String pathUri = uriBuilder.buildUri(pathParams, null);
        
            String method = "GET";
        
        // Signs over the method, the built path and the query pairs, so any later change to these
        // would not be covered.
        String sign = httpUtils.getAuthorizationHeader(method, pathUri, queryKvPairs, userName, password);
        // When signing yields null, headers stays null instead of becoming an empty array.
        if (sign != null) {
            headerparams.addElement(new KeyValuePair("Authorization", sign));
        }

        if (headerparams.size() > 0) {
            headers = new KeyValuePair[headerparams.size()];

            for (int i = 0; i < headerparams.size(); i++)
            {
                headers[i] = (KeyValuePair)headerparams.elementAt(i);
            }
        }
        // The request is created with false as its first argument whatever async holds, and with
        // transferRange passed through as the range.
        return dispatcher.newGetOperation(false, queryKvPairs, pathUri, headers, accept, transferRange, tag, callback);
    }
}
