/*
 * Builds GET requests that read content from one snapshot of a user's repository. The constructor
 * binds {userUid}, {repository} and {snapshotUid} into a URI template under the REST root.
 * getContent requires a path and sends it as the single query parameter, turning an optional range
 * into a Range header. It then adds an Authorization header when HttpUtils supplies one and hands
 * the request to the dispatcher. Calls share only the template and the table of path values set up
 * at construction.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository.snapshot.snapshotuid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Content {

    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String userName;
    private String password;
    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Content(RESTDispatcher dispatcher,HttpUtils httpUtils,String restRootUri,String clientId,String cosname,String repository,String snapshotUid,String userUid) {
        super();
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(restRootUri);
        String versionPath = "user/{userUid}/repository/{repository}/snapshot/{snapshotUid}/content";
        this.uriBuilder.addPathSegment(versionPath);
        this.pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
        pathParams.put("repository", repository);
        pathParams.put("snapshotUid", snapshotUid);

    }

    /**
     * A null path throws IllegalArgumentException before any request pieces are built, so no
     * operation is created for such a call.
     */
    public final RESTOperation getContent(boolean streaming,Object payload,RESTCallback callback,String contentType,String range,String path,String includeAncestors,String accept) {

        // Check the incoming parameters

        if (path == null) {
             throw new IllegalArgumentException("Parameter String path is required and must not be null"); 
        }
        Vector queryParameters = new Vector(); 
        Vector additionalHeaders = new Vector();

        // Past the check above, path is non-null, so the query set holds exactly one pair and
        // queryParams is never null in this method.
        if (path != null) {
            queryParameters.addElement(new KeyValuePair("path", path));
        } 

        // Range is optional; when both it and an authorization value exist, Range comes first in
        // the header array.
        if (range != null) {
             additionalHeaders.addElement(new KeyValuePair("Range", range));
        }

        KeyValuePair[] queryParams = null;
        int queryParamsSize = queryParameters.size();
        if (queryParamsSize > 0) {
            queryParams = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParameters.elementAt(i);
            } //end-for
        } //end-if
        String urlStr = this.uriBuilder.buildUri(this.pathParams, null); 
        // The path pair is part of the authorization input; for example, path "docs/a.txt" yields
        // a one-element array that is passed along with the URL.
        String auth = httpUtils.getAuthorizationHeader("GET", urlStr, queryParams, userName, password);

        if (auth != null) {
             additionalHeaders.addElement(new KeyValuePair("Authorization", auth));
        }
        
        KeyValuePair[] addtHeaders = null;
        int addtHeadersSize = additionalHeaders.size();
        if (addtHeadersSize > 0) {
            addtHeaders = new KeyValuePair[additionalHeaders.size()];
            for (int i = 0; i < additionalHeaders.size(); i++) {
                addtHeaders[i] = (KeyValuePair)additionalHeaders.elementAt(i);
            } //end-for
        } //end-if
        // Returns the dispatcher's GET operation, with payload and callback handed over as given.
        return this.dispatcher.newGetOperation(false, queryParams, urlStr, addtHeaders, accept, contentType, payload, callback);
    }


}
