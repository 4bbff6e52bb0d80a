package com.bridato.lcc.osg.user.useruid.objects.resumable;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;

/**
 * Starts a resumable object upload (POST user/{userUid}/objects/resumable). The answer's Location
 * header names the upload, to which the chunks are then PUT.
 */
public class Create
{
    private RESTDispatcher restDispatcher;
    private HttpUtils httpUtils;
    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Create(RESTDispatcher restDispatcher, HttpUtils httpUtils, String baseUrl, String accessKey, String accessSecret, String userUid)
    {
        this.restDispatcher = restDispatcher;
        this.httpUtils = httpUtils;
        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(baseUrl);
        uriBuilder.addPathSegment("user/{userUid}/objects/resumable");
        pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
    }

    public final RESTOperation newCreateOperation(boolean auth, Object restContext, RESTCallback callback, String x2jsDefinition, String accept)
    {
        String url = uriBuilder.buildUri(pathParams, null);
        String authHeader = httpUtils.getAuthorizationHeader("POST", url, null, null, null);
        KeyValuePair headers[] = authHeader != null ? new KeyValuePair[] { new KeyValuePair("Authorization", authHeader) } : null;
        return restDispatcher.newPostOperation(false, null, url, headers, accept, x2jsDefinition, restContext, callback);
    }
}
