/*
 * Builds and sends a DELETE request for the trash of one user's repository. The constructor fixes
 * the URI template once: it joins the REST root with a path whose {userUid} and {repository}
 * placeholders are bound from its arguments in a table. delete expands that template and asks
 * HttpUtils for an Authorization value. It then hands the URL, headers, payload and callback to
 * the dispatcher, which creates the returned operation. The stored credentials stay null, so any
 * authorization value depends on HttpUtils alone.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Trash {

    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    /**
     * Never set to anything but null in this class, and passed to getAuthorizationHeader on every
     * request along with password.
     */
    private String userName;
    private String password;
    private UriBuilder uriBuilder;
    private Hashtable pathParams;

    public Trash(RESTDispatcher dispatcher,HttpUtils httpUtils,String restRootUri,String clientId,String cosname,String repository,String userUid) {
        super();
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(restRootUri);
        String versionPath = "user/{userUid}/repository/{repository}/trash";
        this.uriBuilder.addPathSegment(versionPath);
        // The keys mirror the {userUid} and {repository} placeholder names in the template above.
        this.pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
        pathParams.put("repository", repository);

    }

    public final RESTOperation delete(boolean streaming,Object payload,RESTCallback callback,String contentType,String accept) {
        Vector queryParameters = new Vector(); 
        Vector additionalHeaders = new Vector();

        KeyValuePair[] queryParams = null;
        // Nothing is added to the query set here, so queryParams stays null, and null is what
        // reaches both the authorization call and the dispatcher.
        int queryParamsSize = queryParameters.size();
        if (queryParamsSize > 0) {
            queryParams = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParameters.elementAt(i);
            } //end-for
        } //end-if
        // The URL is built on each call from the stored template and path values.
        String urlStr = this.uriBuilder.buildUri(this.pathParams, null); 
        String auth = httpUtils.getAuthorizationHeader("DELETE", urlStr, queryParams, userName, password);

        // The header is added only when HttpUtils returns a value; with none, addtHeaders stays
        // null rather than becoming an empty array.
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
        // Returns whatever operation the dispatcher creates; payload and callback are handed over
        // as given.
        return this.dispatcher.newDeleteOperation(false, queryParams, urlStr, addtHeaders, accept, contentType, payload, callback);
    }


}
