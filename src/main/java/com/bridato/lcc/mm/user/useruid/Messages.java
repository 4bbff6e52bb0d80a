package com.bridato.lcc.mm.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds REST operations on one user's messages collection. The path template and the userUid
 * value are fixed at construction, so each instance serves a single user.
 */
public class Messages {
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
    public Messages(RESTDispatcher dispatcher, HttpUtils httpUtils, String urlbase, String authUser, String authPassword, final String userUid)
    {
        this.dispatcher = dispatcher;
        this.http = httpUtils;
        this.authUser = null;
        this.authPassword = null;
        // Segments are joined in the order they are added: urlbase, then user/{userUid}, then
        // messages. The {userUid} placeholder is filled from pathParams each time a URI is built.
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(urlbase);
        this.uriBuilder.addPathSegment("user/{userUid}");
        this.uriBuilder.addPathSegment("messages");
        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null userUid makes this put throw
        // NullPointerException.
        pathParams.put("userUid", userUid);
    }
    
    
    public final RESTOperation deleteMessages(boolean async, Object context, RESTCallback callback, String urlbase, String[] messageId, String accept)
    {
        Vector queryParams = new Vector();
        Vector headers = new Vector();

        // Handle query param 'messageId'
        if (messageId != null)
        {
            // Each id becomes its own messageId pair, in array order, so {"a","b"} yields
            // messageId=a and messageId=b. A null or empty array adds no pairs.
            for (int i = 0; i < messageId.length; i++)
            {
                queryParams.addElement(new KeyValuePair("messageId", messageId[i]));
            }
        }

        KeyValuePair[] queryParamArray = null;
        // With no query pairs the array stays null rather than empty, and that null is what the
        // signer and the dispatcher both receive.
        if (queryParams.size() > 0)
        {
            queryParamArray = new KeyValuePair[queryParams.size()];
            for (int i = 0; i < queryParams.size(); i++)
            {
                queryParamArray[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }

        // The URI carries the path only. Query pairs go to the signer and the dispatcher
        // separately, so both must get the same array.
        final String uri = uriBuilder.buildUri(pathParams, null);

        // Handle Authorization header
        String ah = http.getAuthorizationHeader("DELETE", uri, queryParamArray,  authUser, authPassword);
        // The header is added only when the signer returns one. Otherwise headersArray stays null
        // and the request has no Authorization header.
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


        return dispatcher.newDeleteOperation(false, queryParamArray, uri, headersArray, accept, urlbase, context, callback);
    }

    /**
      * Return an operation object for an HTTP GET method by the specified resource.
      * @param async If the operation should be asynchronous
      * @param context Object optionally passed in the request
      * @param callback The callback that will receive responses and exceptions
      * @param urlbase URL - the url for the object server
      * @param type String[] - the type - optional parameter
      * @param messageId String - the messageId - optional parameter
      * @param order String - the order - optional parameter
      * @param until String - the until - optional parameter
      * @param since String - the since - optional parameter
      * @param count String - the count - optional parameter
      * @param sinceTimeSpan String - the sinceTimeSpan - optional parameter
      * @param accept String - parameter used to set accept header
      * @return The created RESTOperation object.
      */
    public final RESTOperation getMessages(boolean async, Object context, RESTCallback callback, String urlbase, String messageId, String[] type, String order, String until, String since, String count, String sinceTimeSpan, String accept)
    {
        Vector queryParams = new Vector();
        Vector headers = new Vector();

        // Handle query param 'type'
        if (type != null)
        {
            // Repeated type values each become a separate pair, kept in array order.
            for (int i = 0; i < type.length; i++)
            {
                queryParams.addElement(new KeyValuePair("type", type[i]));
            }
        }
        // Handle query param 'messageId'
        if (messageId != null)
        {
            queryParams.addElement(new KeyValuePair("messageId", messageId));
        }
        // Handle query param 'order'
        if (order != null)
        {
            queryParams.addElement(new KeyValuePair("order", order));
        }
        // Handle query param 'until'
        if (until != null)
        {
            queryParams.addElement(new KeyValuePair("until", until));
        }
        // Handle query param 'since'
        if (since != null)
        {
            queryParams.addElement(new KeyValuePair("since", since));
        }
        // Handle query param 'count'
        if (count != null)
        {
            queryParams.addElement(new KeyValuePair("count", count));
        }
        // Handle query param 'sinceTimeSpan'
        if (sinceTimeSpan != null)
        {
            queryParams.addElement(new KeyValuePair("sinceTimeSpan", sinceTimeSpan));
        }

        // The pairs here are ordered as added: type values first, then messageId, order, until,
        // since, count and sinceTimeSpan.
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


        return dispatcher.newGetOperation(false, queryParamArray, uri, headersArray, accept, urlbase, context, callback);
    }

}
