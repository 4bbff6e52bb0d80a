/*
 * Builds a POST request to the auth/refresh path under the given URI authority and hands it to the
 * dispatcher. The constructor fixes the path segments once, with an empty path-parameter table.
 * Each refreshAuth call collects the optional shareToken parameter and builds the URI. It then
 * asks HttpUtils for an Authorization value over the method, URI and parameters, and passes
 * everything to newPostOperation.
 */
package com.bridato.lcc.cs.auth;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Refresh {


    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;

    private String authKey;
    private String authSecret;
    private UriBuilder uriBuilder;

    private Hashtable pathParams;

    public Refresh(RESTDispatcher dispatcher, HttpUtils httpUtils, String uriAuthority, String authKey, String authSecret) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authKey = null;
        this.authSecret = null;

        // Segments are appended in order, so the URI is the authority, then auth, then refresh.
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(uriAuthority);
        uriBuilder.addPathSegment("auth");
        uriBuilder.addPathSegment("refresh");

        // Left empty because neither fixed segment contains a brace placeholder, but buildUri
        // still takes a table.
        pathParams = new Hashtable();
    }


    public final RESTOperation refreshAuth(boolean useAuth, Object cookie, RESTCallback callback 
        , String contentType, String shareToken, String accept) {
        
        // Parameters and headers are gathered in Vectors first, because how many there are depends
        // on which optional arguments are non-null.
        Vector params = new Vector();
        Vector hdrs = new Vector();

        if (shareToken != null) {
            params.addElement(new KeyValuePair("shareToken", shareToken));
        }

        // Stays null rather than becoming an empty array when nothing was added, so with
        // shareToken null both the signer and the dispatcher receive null.
        KeyValuePair[] pArray = null;
        if ( params.size() > 0 ) {
            pArray = new KeyValuePair[params.size()];
            for (int i = 0; i < params.size(); i++) {
                pArray[i] = (KeyValuePair) params.elementAt(i);
            }
        }

        String uri = uriBuilder.buildUri(pathParams, null);

        // Computed only after the URI and parameter array are final, since both go into the header
        // value; a null result adds no Authorization header and leaves hArray null.
        String authResult = httpUtils.getAuthorizationHeader("POST", uri, pArray, authKey, authSecret);
        if (authResult != null) {
            hdrs.addElement(new KeyValuePair("Authorization", authResult));
        }

        KeyValuePair[] hArray = null;
        if ( hdrs.size() > 0 ) {
            hArray = new KeyValuePair[hdrs.size()];
            for (int i = 0; i < hdrs.size(); i++) {
                hArray[i] = (KeyValuePair) hdrs.elementAt(i);
            }
        }

        // Accept, content type, cookie and callback are passed through to the dispatcher exactly
        // as the caller gave them.
        return dispatcher.newPostOperation(false, pArray, uri, hArray, accept, contentType, cookie, callback);
    }

}
