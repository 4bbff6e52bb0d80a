/*
 * Builds a GET request for the content of a stored object, addressed by user and content token
 * under a base URL. The constructor fixes both path placeholders. getContent adds an Authorization
 * header when httpUtils produces one, plus an optional Range header, and returns the operation
 * created by the dispatcher.
 */
package com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * REST endpoint for fetching the content of a user's object by content token.
 */
public class Content
{

    private RESTDispatcher restDispatcher;
    private HttpUtils httpUtils;

    private String password;
    private String username;
    private UriBuilder uriBuilder;
    /**
     * Holds both userUid and contentToken, so one instance always addresses the same object.
     */
    private Hashtable pathParams;

    public Content(RESTDispatcher restDispatcher, HttpUtils httpUtils, String baseUrl, String accessKey, String accessSecret, String contentToken,
            String userUid)
    {
        this.restDispatcher = restDispatcher;
        this.httpUtils = httpUtils;
        password = null;
        username = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(baseUrl);
        uriBuilder.addPathSegment("user/{userUid}/objects/ct/{contentToken}/content");
        pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
        pathParams.put("contentToken", contentToken);
    }

    public final RESTOperation getContent(boolean auth, final Object restContext, RESTCallback callback, String x2jsDefinition, String range,
            String accept)
    {
        // queryParamsVec never receives elements, so queryParams below stays null and the
        // authorization header is computed with null query parameters.
        Vector queryParamsVec = new Vector();
        Vector headersVec = new Vector();
        KeyValuePair queryParams[] = null;
        if (queryParamsVec.size() > 0)
        {
            queryParams = new KeyValuePair[queryParamsVec.size()];
            for (int i = 0; i < queryParamsVec.size(); i++)
            {
                queryParams[i] = (KeyValuePair)queryParamsVec.elementAt(i);
            }

        }
        KeyValuePair headers[] = null;
        String url = uriBuilder.buildUri(pathParams, null);
        String authHeader = null;
        authHeader = httpUtils.getAuthorizationHeader("GET", url, queryParams, username, password);
        if (authHeader != null)
        {
            headersVec.addElement(new KeyValuePair("Authorization", authHeader));
        }
        // Appended after Authorization; for example, range "bytes=0-99" sends Range: bytes=0-99
        // and gives a two-element headers array when an authorization header exists.
        if (range != null)
        {
            headersVec.addElement(new KeyValuePair("Range", range));
        }
        // headers stays null when no header was produced.
        if (headersVec.size() > 0)
        {
            // The array is sized to exactly the collected headers, so it holds one or two entries.
            headers = new KeyValuePair[headersVec.size()];
            for (int i = 0; i < headersVec.size(); i++)
            {
                headers[i] = (KeyValuePair)headersVec.elementAt(i);
            }

        }

        // A plain GET with no body; the dispatcher receives headers as null when neither header
        // was produced.
        return restDispatcher.newGetOperation(false, queryParams, url, headers, accept, x2jsDefinition, restContext, callback);
    }
}
