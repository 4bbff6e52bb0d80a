/*
 * Sends DELETE and GET requests for a single snapshot of a user's repository. The constructor
 * fixes a URI template under the REST root with {userUid}, {repository} and {snapshotUid}
 * placeholders, and binds all three from its arguments in one table. delete and get follow the
 * same steps. Each expands the template and asks HttpUtils for an Authorization value, giving it
 * the verb, the URL and the empty query set. It attaches that value if one comes back and lets the
 * dispatcher create the operation. The two methods differ in the verb passed to the authorization
 * call and in which dispatcher factory they use.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository.snapshot;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class SnapshotUid {

    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String userName;
    private String password;
    private UriBuilder uriBuilder;
    /**
     * Filled once in the constructor and read by both request methods; its three keys mirror the
     * placeholders in the template.
     */
    private Hashtable pathParams;

    public SnapshotUid(RESTDispatcher dispatcher,HttpUtils httpUtils,String restRootUri,String clientId,String cosname,String repository,String snapshotUid,String userUid) {
        super();
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.userName = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(httpUtils);
        this.uriBuilder.addPathSegment(restRootUri);
        String versionPath = "user/{userUid}/repository/{repository}/snapshot/{snapshotUid}";
        this.uriBuilder.addPathSegment(versionPath);
        this.pathParams = new Hashtable();
        pathParams.put("userUid", userUid);
        pathParams.put("repository", repository);
        pathParams.put("snapshotUid", snapshotUid);

    }

    /**
     * Sends no query parameters and no headers of its own, so the only header that can be added is
     * Authorization.
     */
    public final RESTOperation delete(boolean streaming,Object payload,RESTCallback callback,String contentType,String accept) {
        Vector queryParameters = new Vector(); 
        Vector additionalHeaders = new Vector();

        KeyValuePair[] queryParams = null;
        // This is always zero here, so queryParams stays null for both the authorization call and
        // the dispatcher.
        int queryParamsSize = queryParameters.size();
        if (queryParamsSize > 0) {
            queryParams = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParameters.elementAt(i);
            } //end-for
        } //end-if
        String urlStr = this.uriBuilder.buildUri(this.pathParams, null); 
        String auth = httpUtils.getAuthorizationHeader("DELETE", urlStr, queryParams, userName, password);

        // With no authorization value, additionalHeaders stays empty and the dispatcher receives
        // null for the headers.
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
        return this.dispatcher.newDeleteOperation(false, queryParams, urlStr, addtHeaders, accept, contentType, payload, callback);
    }

    /**
     * Assembles the request the same way as delete, but GET is the verb given to the authorization
     * call and to the dispatcher factory.
     */
    public final RESTOperation get(boolean streaming,Object payload,RESTCallback callback,String contentType,String includeAncestors,String accept) {
        Vector queryParameters = new Vector(); 
        Vector additionalHeaders = new Vector();

        KeyValuePair[] queryParams = null;
        int queryParamsSize = queryParameters.size();
        if (queryParamsSize > 0) {
            queryParams = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParameters.elementAt(i);
            } //end-for
        } //end-if
        // The URL is rebuilt on each call from the same template and values, so repeated calls
        // target the same snapshot.
        String urlStr = this.uriBuilder.buildUri(this.pathParams, null); 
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
        // accept and contentType are passed to the dispatcher exactly as received, including when
        // they are null.
        return this.dispatcher.newGetOperation(false, queryParams, urlStr, addtHeaders, accept, contentType, payload, callback);
    }


}
