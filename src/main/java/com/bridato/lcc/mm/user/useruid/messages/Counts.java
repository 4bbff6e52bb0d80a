package com.bridato.lcc.mm.user.useruid.messages;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the GET operation for one user's message counts. The path is urlbase, then
 * user/{userUid}/messages, then counts.
 */
public class Counts {
    private RESTDispatcher dispatcher;
    private HttpUtils http;
    private UriBuilder uriBuilder ;
    private Hashtable pathParams;
    private String authUser;
    private String authPassword;
    
    /**
     * @param httpUtils An instance of HttpUtils that sign the requests requiring
     * authorisation
     */
    public Counts(RESTDispatcher dispatcher, HttpUtils httpUtils, String urlbase, String authUser, String authPassword, final String userUid)
    {
        this.dispatcher = dispatcher;
        this.http = httpUtils;
        this.authUser = null;
        this.authPassword = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(urlbase);
        // The {userUid} placeholder inside this segment is filled from pathParams when buildUri
        // runs.
        this.uriBuilder.addPathSegment("user/{userUid}/messages");
        this.uriBuilder.addPathSegment("counts");
        pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
    }
    
    
    /**
      * Return an operation object for an HTTP GET method by the specified resource.
      * @param async If the operation should be asynchronous
      * @param context Object optionally passed in the request
      * @param callback The callback that will receive responses and exceptions
      * @param urlbase URL - the url for the object server
      * @param accept String - parameter used to set accept header
      * @return The created RESTOperation object.
      */
    public final RESTOperation getCounts(boolean async, Object context, RESTCallback callback, String urlbase, String sinceTimeSpan, String accept)
    {
        Vector queryParams = new Vector();
        Vector headers = new Vector();

        if (sinceTimeSpan != null)
        {
            queryParams.addElement(new KeyValuePair("sinceTimeSpan", sinceTimeSpan));
        }

        // When no query pairs are added, this array stays null when passed on.
        KeyValuePair[] queryParamArray = null;
        if (queryParams.size() > 0)
        {
            queryParamArray = new KeyValuePair[queryParams.size()];
            for (int i = 0; i < queryParams.size(); i++)
            {
                queryParamArray[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }

        final String uri = uriBuilder.buildUri(pathParams, null);

        // Handle Authorization header
        String ah = http.getAuthorizationHeader("GET", uri, queryParamArray,  authUser, authPassword);
        // If the signer returns no header, headersArray stays null and the request carries no
        // Authorization header.
        if (ah != null)
        {
            headers.addElement(new KeyValuePair("Authorization", ah));
        }

        KeyValuePair[] headersArray = null;
        if (headers.size() > 0)
        {
            headersArray = new KeyValuePair[headers.size()];
            for (int i = 0; i < headers.size(); i++)
            {
                headersArray[i] = (KeyValuePair) headers.elementAt(i);
            }
        }


        // The accept argument is handed to the dispatcher as the Accept value for this GET.
        return dispatcher.newGetOperation(false, queryParamArray, uri, headersArray, accept, urlbase, context, callback);
    }

}
