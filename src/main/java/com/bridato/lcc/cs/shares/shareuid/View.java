/*
 * Builds a PUT request for the view resource of one share and returns it as a RESTOperation for
 * the caller to run. The constructor fixes the path template from serviceBase and stores the share
 * id as the value for that template. putView expands the template, asks HttpUtils for an
 * Authorization value over the method, path and query pairs, and hands everything to the
 * dispatcher. Each call builds fresh vectors, so only the template and its parameter table persist
 * between calls.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class View {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    
    private String accessUser = null;
    private String accessPassword = null;

    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public View(RESTDispatcher dispatcher, HttpUtils httpUtils, 
                String serviceBase, String accessUser, String accessPassword, String shareUID) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(serviceBase);
        // The {shareUid} placeholder is filled by buildUri from pathParams under the key
        // "shareUid", so the key put below must match it character for character.
        uriBuilder.addPathSegment("shares/{shareUid}");
        uriBuilder.addPathSegment("view");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null shareUID throws a NullPointerException here, at
        // construction rather than at request time.
        pathParams.put("shareUid", shareUID);
    }

    /**
     * Builds the PUT operation for the share's view.
     * 
     * <p><b>PATH</b>
     * /shares/{shareUid}/view
     * 
     * @return the prepared RESTOperation
     */
    public final RESTOperation putView(boolean reportHandler, Object tag, RESTCallback callback, String contentType, String accept) {
        
        Vector queryVector = new Vector();
        Vector headersVector = new Vector();

        KeyValuePair[] keyValues = null;
        // An empty vector yields null rather than a zero-length array, so the auth helper and the
        // dispatcher both get null when there are no query pairs.
        if (queryVector.size() > 0) {
            keyValues = new KeyValuePair[queryVector.size()];
            for (int i = 0; i < queryVector.size(); i++) {
                keyValues[i] = (KeyValuePair) queryVector.elementAt(i);                    
            }
        }
        
        String pathUri = uriBuilder.buildUri(pathParams, null);
        String authHeader = httpUtils.getAuthorizationHeader("PUT", pathUri, keyValues, accessUser, accessPassword);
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
        
        return dispatcher.newPutOperation(false, keyValues, pathUri, headersArray, accept, contentType, tag, callback);
    }
}
