/*
 * Builds a POST request to invite/{inviteKey}/pin/verify, carrying the pin as its single optional
 * parameter. The constructor binds the invite key into pathParams. verifyPin adds the pin when it
 * is non-null and builds the URI from the stored key. It then requests an Authorization value for
 * POST and returns the dispatcher's new POST operation.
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

public class Verify {


    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;

    private String authKey;
    private String authSecret;
    private UriBuilder uriBuilder;

    private Hashtable pathParams;

    public Verify(RESTDispatcher dispatcher, HttpUtils httpUtils, String uriAuthority, String authKey, String authSecret
        , String inviteKey
        ) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authKey = null;
        this.authSecret = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(uriAuthority);
        // Shares its first segment with the send request; only the final segment differs, so both
        // target the same invite's pin path.
        uriBuilder.addPathSegment("invite/{inviteKey}/pin");
        uriBuilder.addPathSegment("verify");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null inviteKey throws NullPointerException here.
        pathParams.put("inviteKey", inviteKey);
    }


    public final RESTOperation verifyPin(boolean useAuth, Object cookie, RESTCallback callback 
        , String contentType, String pin, String accept) {
        
        Vector params = new Vector();
        Vector hdrs = new Vector();

        // A null pin leaves params empty, so the request then goes out with a null parameter array
        // and no pin at all.
        if (pin != null) {
            params.addElement(new KeyValuePair("pin", pin));
        }

        // Holds one element when a pin was given and stays null otherwise.
        KeyValuePair[] pArray = null;
        if ( params.size() > 0 ) {
            pArray = new KeyValuePair[params.size()];
            for (int i = 0; i < params.size(); i++) {
                pArray[i] = (KeyValuePair) params.elementAt(i);
            }
        }

        String uri = uriBuilder.buildUri(pathParams, null);

        // The pin is part of pArray, so the Authorization value is computed over it as well as
        // over the method and URI.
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

        // POST operation whose parameter array is the same one that was passed to the signer
        // above.
        return dispatcher.newPostOperation(false, pArray, uri, hArray, accept, contentType, cookie, callback);
    }

}
