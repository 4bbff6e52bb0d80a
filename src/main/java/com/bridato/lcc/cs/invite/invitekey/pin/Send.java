/*
 * Builds a POST request to invite/{inviteKey}/pin/send, with the invite key bound once in the
 * constructor. sendPin collects no query parameters, so its parameter array is null. It builds the
 * URI from the stored key, requests an Authorization value for POST, and returns the dispatcher's
 * new POST operation.
 */
package com.bridato.lcc.cs.invite.invitekey.pin;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Send {


    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;

    private String authKey;
    private String authSecret;
    private UriBuilder uriBuilder;

    private Hashtable pathParams;

    public Send(RESTDispatcher dispatcher, HttpUtils httpUtils, String uriAuthority, String authKey, String authSecret
        , String inviteKey
        ) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authKey = null;
        this.authSecret = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(uriAuthority);
        // The pin path is split so that this segment holds the placeholder and the next adds send;
        // the brace name must match the pathParams key.
        uriBuilder.addPathSegment("invite/{inviteKey}/pin");
        uriBuilder.addPathSegment("send");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null inviteKey fails here with NullPointerException.
        pathParams.put("inviteKey", inviteKey);
    }


    public final RESTOperation sendPin(boolean useAuth, Object cookie, RESTCallback callback 
        , String contentType, String version, String accept) {
        
        Vector params = new Vector();
        Vector hdrs = new Vector();

        // Nothing is added to params in sendPin, so pArray is null for every call.
        KeyValuePair[] pArray = null;
        if ( params.size() > 0 ) {
            pArray = new KeyValuePair[params.size()];
            for (int i = 0; i < params.size(); i++) {
                pArray[i] = (KeyValuePair) params.elementAt(i);
            }
        }

        String uri = uriBuilder.buildUri(pathParams, null);

        // POST is named here to match the newPostOperation call below; the value is computed over
        // the method, URI and the null parameter array.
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

        // The POST request carries the same null parameter array that was passed to the signer.
        return dispatcher.newPostOperation(false, pArray, uri, hArray, accept, contentType, cookie, callback);
    }

}
