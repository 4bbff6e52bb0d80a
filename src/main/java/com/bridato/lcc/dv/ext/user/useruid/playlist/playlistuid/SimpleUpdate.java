/*
 * Builds a POST operation for one user's playlist, at baseURI followed by
 * user/{userUid}/playlist/{playlistUid}/simpleUpdate. It sends lists of email and msisdn values to
 * add or remove, plus optional scalar settings, all as query pairs. The constructor fixes both
 * ids. updatePlaylist expands each array into one pair per element and appends the non-null
 * scalars. It then signs the method, URI and pairs through HttpUtils and hands them, with any
 * Authorization header, to the RESTDispatcher.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class SimpleUpdate {

    private RESTDispatcher dispatcher = null;
    private UriBuilder uriBuilder = null;
    private HttpUtils httpUtils=null;
    private Hashtable pathParams = null;
    private String username = null, password = null;

    public SimpleUpdate(RESTDispatcher dispatcher, HttpUtils utils,
            String baseURI, String username, String password,
            String _playlistUid,String _userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils=utils;
        // credentials passed in are not used; authorization is built without them
        this.username = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(utils);

        uriBuilder.addPathSegment(baseURI);
        uriBuilder.addPathSegment("user/{userUid}/playlist/{playlistUid}/simpleUpdate");

        // Hashtable forbids null values, so a null id of either kind throws NullPointerException;
        // the keys match the placeholders in the path template.
        pathParams = new Hashtable();
        pathParams.put("userUid",_userUid);
        pathParams.put("playlistUid",_playlistUid);
    }

    public final RESTOperation updatePlaylist(boolean parseFlag, Object
            transferHandler, RESTCallback notifyHandler, String contentType, String
            publicEmailLink, String[] addEmail, String[] removeEmail, String[]
            addMsisdn, String[] removeMsisdn, String expirationDays, String
            messageSubject, String message, String accept) {

        Vector queryParams = new Vector();
        Vector headerVector = new Vector();
        // Each element becomes its own pair, so the key repeats. Example: addEmail {"e1","e2"}
        // gives addEmail=e1, addEmail=e2. A null or empty array adds nothing.
        if (addEmail!= null) {
            for (int i = 0; i < addEmail.length; i++) {
                queryParams.addElement(new KeyValuePair("addEmail", addEmail[i]));
            }
        }

        if (removeEmail!= null) {
            for (int i = 0; i < removeEmail.length; i++) {
                queryParams.addElement(new KeyValuePair("removeEmail", removeEmail[i]));
            }
        }

        if (addMsisdn!= null) {
            for (int i = 0; i < addMsisdn.length; i++) {
                queryParams.addElement(new KeyValuePair("addMsisdn", addMsisdn[i]));
            }
        }

        if (removeMsisdn!= null) {
            for (int i = 0; i < removeMsisdn.length; i++) {
                queryParams.addElement(new KeyValuePair("removeMsisdn", removeMsisdn[i]));
            }
        }
        // Scalars follow the four list groups, so the query order is addEmail, removeEmail,
        // addMsisdn, removeMsisdn, expirationDays, messageSubject, message, publicEmailLink.
        if ( expirationDays!= null) {
            queryParams.addElement(new KeyValuePair("expirationDays", expirationDays));
        }
        if ( messageSubject!= null) {
            queryParams.addElement(new KeyValuePair("messageSubject", messageSubject));
        }
        if ( message!= null) {
            queryParams.addElement(new KeyValuePair("message", message));
        }
        if ( publicEmailLink!= null) {
            queryParams.addElement(new KeyValuePair("publicEmailLink", publicEmailLink));
        }

        // Stays null when every array is null or empty and every scalar is null.
        KeyValuePair[] qparams = null;
        if ( queryParams.size() > 0 ) {
            qparams = new KeyValuePair[queryParams.size()];
            for ( int i =0; i< queryParams.size();i++){
                qparams[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        // The query pairs are not placed in the URI; they reach the signer and the dispatcher only
        // through qparams.
        String uri = this.uriBuilder.buildUri(pathParams,null);
        // The token is computed over the same POST verb, URI and pairs that the request sends.
        String authToken = httpUtils.getAuthorizationHeader("POST",uri,qparams,username,password);
        if ( authToken != null) {
            headerVector.addElement(new KeyValuePair("Authorization",
                    authToken));
        }

        // headerParams is null rather than empty when HttpUtils returns no token.
        KeyValuePair[] headerParams = null;
        if ( headerVector.size() > 0 ) {
            headerParams = new KeyValuePair[headerVector.size()];
            for ( int i =0; i< headerVector.size();i++){
                headerParams[i] = (KeyValuePair) headerVector.elementAt(i);
            }
        }
        // Uses newPostOperation rather than newPostObjectOperation, so only the query pairs carry the update.
        return this.dispatcher.newPostOperation(false, qparams,uri,headerParams,accept, contentType,
                transferHandler, notifyHandler);
    }


}
