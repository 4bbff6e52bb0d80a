/*
 * Builds a POST request that sends a Share object to the shares collection of one user and returns
 * it as a RESTOperation for the caller to run. The constructor fixes the path template from
 * serviceBase and stores the user id for the {userUid} placeholder. createShare expands the path
 * and computes an Authorization value for "POST" over that path. It then gives the dispatcher the
 * Share together with the content and accept types. No query pairs are added, so the query array
 * handed on is null.
 */
package com.bridato.lcc.cs.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Shares {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    
    private String accessUser = null;
    private String accessPassword = null;

    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, 
                  String serviceBase, String accessUser, String accessPassword, String userUID) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(serviceBase);
        // The {userUid} placeholder is filled by buildUri from the "userUid" key stored in
        // pathParams below.
        uriBuilder.addPathSegment("user/{userUid}");
        uriBuilder.addPathSegment("shares");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so constructing with a null userUID throws a
        // NullPointerException.
        pathParams.put("userUid", userUID);
    }

    /**
     * Builds the POST operation that sends the given share.
     * 
     * <p><b>PATH</b>
     * /user/{userUid}/shares
     * 
     * @return the prepared RESTOperation
     */
    public final RESTOperation createShare(boolean reportHandler, Object tag, RESTCallback callback, String contentType, Share object, String accept) {
        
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
        // The method name given here must be the one the dispatcher uses below, "POST", since the
        // Authorization value is computed for that method and path.
        String authHeader = httpUtils.getAuthorizationHeader("POST", pathUri, keyValues, accessUser, accessPassword);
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
        
        // The Share object, contentType and accept go to newPostObjectOperation together with the
        // query and header arrays, and either of those arrays may be null when empty.
        return dispatcher.newPostObjectOperation(false, object, keyValues, pathUri, headersArray, accept, contentType, tag, callback);
    }
}
