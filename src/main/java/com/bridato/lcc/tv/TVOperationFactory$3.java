/*
 * Builds the REST request that puts a display state. It serialises displayState to JSON as UTF-8
 * bytes, builds the URL from the configured server, the session path and "display", and adds an
 * Authorization header when httpUtils supplies one. It then hands everything to the dispatcher's
 * PUT operation. TVOperationFactory.putDisplayState fills the fields before run calls
 * createOperation, and any response or failure reaches callback through a TVRESTCallback.
 */
package com.bridato.lcc.tv;

import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.tv.model.DisplayState;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

class TVOperationFactory$3 extends TVOperationFactory$TVLCCOperation {
    TVOperationFactory factory;
    Object owner;
    String sessionId;
    DisplayState displayState;
    LCCCallback callback;

    @Override
    protected RESTOperation createOperation() throws Throwable //PUT display
    {
        // A JSONException or encoding failure here propagates out of createOperation, and
        // TVLCCOperation.run passes it to callback.onError.
        String postData = TVJSONConvertor.displayStateToJson(displayState);
        byte[] dataToUpload = postData.getBytes("UTF-8");
        String dataUploadMIMEType = "application/vnd.bridato.tv-1.0+json";

        UriBuilder uriBuilder = new UriBuilder(factory.httpUtils);
        uriBuilder.addPathSegment(factory.getDefaultServer());
        // buildUri fills the {sessionId} placeholder from pathParams, using this operation's
        // sessionId rather than the factory's.
        uriBuilder.addPathSegment("sessions/{sessionId}");
        uriBuilder.addPathSegment("display");

        Hashtable pathParams = new Hashtable();
        pathParams.put("sessionId", sessionId);

        Vector parameters = new Vector();
        Vector additionalHeaders = new Vector();
        KeyValuePair parametersArray[] = null;
        if(parameters != null && parameters.size() > 0)
        {
            parametersArray = new KeyValuePair[parameters.size()];
            for(int i = 0; i < parameters.size(); i++)
            {
                parametersArray[i] = (KeyValuePair)parameters.elementAt(i);
            }

        }
        String url = uriBuilder.buildUri(pathParams, null);
        // The header is computed from the method and the final url; when it is null the request is
        // sent with no Authorization header.
        String authorizationString = factory.httpUtils.getAuthorizationHeader("PUT", url, parametersArray, null, null);
        if(authorizationString != null)
        {
            additionalHeaders.addElement(new KeyValuePair("Authorization", authorizationString));
        }

        KeyValuePair additionalHeadersArray[] = null;
        // When there are no headers, additionalHeadersArray stays null rather than becoming an
        // empty array.
        if(additionalHeaders.size() > 0)
        {
            additionalHeadersArray = new KeyValuePair[additionalHeaders.size()];
            for(int i = 0; i < additionalHeaders.size(); i++)
            {
                additionalHeadersArray[i] = (KeyValuePair)additionalHeaders.elementAt(i);
            }

        }
        // The accepted type is the same media type that TVRESTCallback later checks on error
        // responses to decide whether to parse the body.
        String acceptContentType = TVOperationFactory.getContentType();
        // The path carries this operation's sessionId, but the dispatcher receives the factory's
        // own session id. The TVRESTCallback wrapper turns results into LCCResponse objects or
        // mapped exceptions before they reach callback.
        return factory.restDispatcher.newPutBytesOperation(false, dataToUpload, dataUploadMIMEType, parametersArray, url, additionalHeadersArray, acceptContentType, factory.getSessionId(), owner, new TVOperationFactory$TVRESTCallback(factory, callback));
    }
}
