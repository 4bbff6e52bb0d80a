/*
 * Builds and dispatches a streaming POST that uploads a data blob to user/{userUid}/objects under
 * a base URL. The constructor fixes the URI template and userUid once. uploadObject then adds an
 * optional checksum query parameter, the required Content-Length header, and an Authorization
 * header obtained from httpUtils, and returns the RESTOperation created by the dispatcher.
 * username and password are set to null and are passed to the authorization call in that state.
 */
package com.bridato.lcc.osg.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * REST endpoint for uploading objects to a user's storage.
 */
public class Objects
{

    private RESTDispatcher restDispatcher;
    private HttpUtils httpUtils;
    private UriBuilder uriBuilder;
    /**
     * Maps template placeholder names to their values and is passed to buildUri with the template
     * path on every call.
     */
    private Hashtable pathParams;
    private String password;
    private String username;

    public Objects(RESTDispatcher restDispatcher, HttpUtils httpUtils, String baseUrl, String accessKey, String accessSecret, String userUid)
    {
        this.restDispatcher = restDispatcher;
        this.httpUtils = httpUtils;
        password = null;
        username = null;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(baseUrl);
        uriBuilder.addPathSegment("user/{userUid}/objects");
        pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
    }

    public final RESTOperation uploadObject(boolean auth, Object restContext, RESTCallback callback, String x2jsDefinition, 
            InputStream dataBlob, long dataLength, String dataMimeType, String contentLength, String checksum, String accept)
    {
        // Rejects a null contentLength before any request state is built, so the method never
        // returns an operation without a Content-Length header.
        if (contentLength == null)
        {
            throw new IllegalArgumentException("Parameter String contentLength is required and must not be null");
        }
        Vector queryParamsVec = new Vector();
        Vector headersVec = new Vector();
        if (checksum != null)
        {
            // The checksum travels in the query string; for example, checksum "abc" yields a
            // one-element queryParams array holding checksum=abc.
            queryParamsVec.addElement(new KeyValuePair("checksum", checksum));
        }
        if (contentLength != null)
        {
            headersVec.addElement(new KeyValuePair("Content-Length", contentLength));
        }
        // Stays null rather than an empty array when no checksum is given, and that null is what
        // the authorization call and the dispatcher receive.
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
        // The URL is built before the authorization header because the header is computed from the
        // method, the URL and the query parameters.
        String url = uriBuilder.buildUri(pathParams, null);
        String authHeader = null;
        authHeader = httpUtils.getAuthorizationHeader("POST", url, queryParams, username, password);
        if (authHeader != null)
        {
            // Added after Content-Length, so the header order is Content-Length then
            // Authorization. Because Content-Length is always present, headers below is never null
            // here.
            headersVec.addElement(new KeyValuePair("Authorization", authHeader));
        }
        if (headersVec.size() > 0)
        {
            headers = new KeyValuePair[headersVec.size()];
            for (int i = 0; i < headersVec.size(); i++)
            {
                headers[i] = (KeyValuePair)headersVec.elementAt(i);
            }

        }
        // The blob, its length and its MIME type go to the dispatcher alongside the URL, the query
        // parameters and the headers, and the resulting operation is returned to the caller.
        return restDispatcher
                .newPostStreamOperation(false, dataBlob, dataLength, dataMimeType, queryParams, url, headers, accept, x2jsDefinition, restContext, callback);
    }
}
