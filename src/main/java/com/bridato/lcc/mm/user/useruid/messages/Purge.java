/*
 * Builds a DELETE request for the user's messages purge resource, carrying one required type query
 * value. The constructor fixes the path template and the userUid value once. Each purgeMessages
 * call then expands the template and asks HttpUtils for an Authorization header computed over the
 * method, URI and query pairs. It returns the operation the dispatcher creates from these.
 */
package com.bridato.lcc.mm.user.useruid.messages;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Purge {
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
    public Purge(RESTDispatcher dispatcher, HttpUtils httpUtils, String urlbase, String authUser, String authPassword, final String userUid)
    {
        this.dispatcher = dispatcher;
        this.http = httpUtils;
        this.authUser = null;
        this.authPassword = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        // Segments are added in this order: the base URL, then the user/{userUid}/messages
        // template, then purge.
        this.uriBuilder.addPathSegment(urlbase);
        this.uriBuilder.addPathSegment("user/{userUid}/messages");
        this.uriBuilder.addPathSegment("purge");
        pathParams = new Hashtable();
        // The key matches the {userUid} placeholder so buildUri can fill it on every call, which
        // means one instance serves one user.
        pathParams.put("userUid", userUid);
    }
    
    
    public final RESTOperation purgeMessages(boolean async, Object context, RESTCallback callback, String urlbase, String type, String accept)
    {
        // type is checked before any other work, so the query array below always holds exactly one
        // pair.
        if (type == null)
        {
            throw new IllegalArgumentException("Parameter String type is required and must not be null");
        }

        Vector queryParams = new Vector();
        Vector headers = new Vector();

        // Handle query param 'type'
        if (type != null)
        {
            queryParams.addElement(new KeyValuePair("type", type));
        }

        // The pairs are copied into an array because the signer and the dispatcher both take
        // KeyValuePair[].
        KeyValuePair[] queryParamArray = null;
        if (queryParams.size() > 0)
        {
            queryParamArray = new KeyValuePair[queryParams.size()];
            for (int i = 0; i < queryParams.size(); i++)
            {
                queryParamArray[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }

        // The URI is expanded afresh on each call from the stored pathParams.
        final String uri = uriBuilder.buildUri(pathParams, null);

        // Handle Authorization header
        String ah = http.getAuthorizationHeader("DELETE", uri, queryParamArray,  authUser, authPassword);
        // When the signer returns null, the headers array stays null rather than empty.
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


        // The signer above was given DELETE to match this newDeleteOperation call. Both must
        // name the same method.
        return dispatcher.newDeleteOperation(false, queryParamArray, uri, headersArray, accept, urlbase, context, callback);
    }

}
