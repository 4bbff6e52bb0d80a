/*
 * Builds a PUT request that sets the visibility of one share, carrying an optional "value" query
 * parameter, and returns it as a RESTOperation for the caller to run. The constructor fixes the
 * path template and the share id once. putVisibility collects the query pairs, expands the path
 * and computes the Authorization value over the method, path and those pairs. It then passes the
 * same arrays to the dispatcher. Each call uses new vectors, so calls do not share query or header
 * state.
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

public class Visibility {
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    
    private String accessUser = null;
    private String accessPassword = null;

    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Visibility(RESTDispatcher dispatcher, HttpUtils httpUtils, 
                      String serviceBase, String accessUser, String accessPassword, String shareUID) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(serviceBase);
        // The {shareUid} placeholder must match the "shareUid" key stored in pathParams below, or
        // buildUri cannot fill it.
        uriBuilder.addPathSegment("shares/{shareUid}");
        uriBuilder.addPathSegment("visibility");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null shareUID throws a NullPointerException while
        // the object is being constructed.
        pathParams.put("shareUid", shareUID);
    }

    /**
     * Builds the PUT operation for the share's visibility.
     * When given, value is sent as the "value" parameter.
     * 
     * <p><b>PATH</b>
     * /shares/{shareUid}/visibility
     * 
     * @return the prepared RESTOperation
     */
    public final RESTOperation putVisibility(boolean reportHandler, Object tag, RESTCallback callback, String contentType, String value, String accept) {
        
        Vector queryVector = new Vector();
        Vector headersVector = new Vector();

        // Only a non-null value becomes a query pair. With value "x", keyValues is the one-element
        // array [value=x]; with null, the vector stays empty and keyValues stays null.
        if (value != null) {
            queryVector.addElement(new KeyValuePair("value", value));    
        }

        KeyValuePair[] keyValues = null;
        if (queryVector.size() > 0) {
            keyValues = new KeyValuePair[queryVector.size()];
            for (int i = 0; i < queryVector.size(); i++) {
                keyValues[i] = (KeyValuePair) queryVector.elementAt(i);                    
            }
        }
        
        String pathUri = uriBuilder.buildUri(pathParams, null);
        // The authorization helper receives the same keyValues array that the dispatcher gets
        // later, so the header is computed over exactly the query pairs that go out with the
        // request.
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
