/*
 * Builds GET requests that fetch file content from one user's repository. The constructor joins
 * the REST root with a template whose {userUid} and {repository} placeholders are bound from its
 * arguments. getContent turns its optional path, alternateUid and versionUid into query parameters
 * and its optional range into a Range header. It then adds an Authorization header when HttpUtils
 * supplies one and passes everything to the dispatcher. Each call builds fresh collections, so
 * calls share only the template and the table of path values.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository.file;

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

    public Content(RESTDispatcher dispatcher,HttpUtils httpUtils,String restRootUri,String clientId,String cosname,String repository,String userUid) {
        super();
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(restRootUri);
        String versionPath = "user/{userUid}/repository/{repository}/file/content";
        this.uriBuilder.addPathSegment(versionPath);
        this.pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
        pathParams.put("repository", repository);

    }

    /**
     * Every selector argument is optional, and a null one is simply left out, so a call with all
     * nulls sends no query pairs and no Range header. For example, path "a/b" and versionUid "v1"
     * give two query pairs, path first and then versionUid.
     */
    public final RESTOperation getContent(boolean streaming,Object payload,RESTCallback callback,String contentType,String range,String path,String alternateUid,String versionUid,String includeAncestors,String accept) {
        Vector queryParameters = new Vector(); 
        Vector additionalHeaders = new Vector();

        if (path != null) {
            queryParameters.addElement(new KeyValuePair("path", path));
        } 

        if (alternateUid != null) {
            queryParameters.addElement(new KeyValuePair("alternateUid", alternateUid));
        } 

        if (versionUid != null) {
            queryParameters.addElement(new KeyValuePair("versionUid", versionUid));
        } 

        // Range is added before Authorization, so when both are present Range sits at index 0 of
        // the header array.
        if (range != null) {
             additionalHeaders.addElement(new KeyValuePair("Range", range));
        }

        KeyValuePair[] queryParams = null;
        int queryParamsSize = queryParameters.size();
        // The Vector is copied into a typed array only when it is non-empty; otherwise null, not a
        // zero-length array, goes to the authorization call and to the dispatcher.
        if (queryParamsSize > 0) {
            queryParams = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParameters.elementAt(i);
            } //end-for
        } //end-if
        String urlStr = this.uriBuilder.buildUri(this.pathParams, null); 
        // The query pairs go into the authorization call together with the URL, so every query
        // parameter must be collected before this line to be taken into account.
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
        return this.dispatcher.newGetOperation(false, queryParams, urlStr, addtHeaders, accept, contentType, payload, callback);
    }


}
