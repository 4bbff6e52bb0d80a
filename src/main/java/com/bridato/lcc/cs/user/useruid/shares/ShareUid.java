/*
 * Builds a DELETE request for one share owned by one user and returns it as a RESTOperation for
 * the caller to run. The constructor fixes a path template with two placeholders and stores both
 * ids. deleteShare expands the template, computes an Authorization value for "DELETE" over the
 * expanded path, and hands the path, the optional header and the accept and content types to the
 * dispatcher. No query pairs are added, so null is passed as the query array.
 */
package com.bridato.lcc.cs.user.useruid.shares;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class ShareUid {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    
    private String accessUser = null;
    private String accessPassword = null;

    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public ShareUid(RESTDispatcher dispatcher, HttpUtils httpUtils, 
                    String serviceBase, String accessUser, String accessPassword, String userUID, String shareUID) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(serviceBase);
        // Both {userUid} and {shareUid} must have entries in pathParams under exactly those keys
        // for buildUri to produce a complete path.
        uriBuilder.addPathSegment("user/{userUid}/shares");
        uriBuilder.addPathSegment("{shareUid}");

        pathParams = new Hashtable();
        pathParams.put("userUid", userUID);
        // Hashtable rejects null values, so a null userUID or shareUID throws a
        // NullPointerException during construction.
        pathParams.put("shareUid", shareUID);
    }

    /**
     * Builds the DELETE operation for a share.
     * 
     * <p><b>PATH</b>
     * /user/{userUid}/shares/{shareUid}
     * 
     * @return the prepared RESTOperation
     */
    public final RESTOperation deleteShare(boolean reportHandler, Object tag, RESTCallback callback, String contentType, String accept) {
        
        Vector queryVector = new Vector();
        Vector headersVector = new Vector();

        KeyValuePair[] keyValues = null;
        if (queryVector.size() > 0) {
            keyValues = new KeyValuePair[queryVector.size()];
            for (int i = 0; i < queryVector.size(); i++) {
                keyValues[i] = (KeyValuePair) queryVector.elementAt(i);                    
            }
        }
        
        String pathUri = uriBuilder.buildUri(pathParams, null);
        // The method named here must match the newDeleteOperation call below, because the
        // Authorization value is computed for that method and path.
        String authHeader = httpUtils.getAuthorizationHeader("DELETE", pathUri, keyValues, accessUser, accessPassword);
        if (authHeader != null) {
            headersVector.addElement(new KeyValuePair("Authorization", authHeader));
        }
        
        KeyValuePair[] headersArray = null;
        if (headersVector.size() > 0) {
            headersArray = new KeyValuePair[headersVector.size()];
            for (int j = 0; j < headersVector.size(); j++) {
                headersArray[j] = (KeyValuePair) headersVector.elementAt(j);
            }
        }
        
        return dispatcher.newDeleteOperation(false, keyValues, pathUri, headersArray, accept, contentType, tag, callback);
    }
}
