/*
 * Builds the single GET request for the fullsync resource of one user's repository, on a URI fixed
 * by the constructor from the endpoint, userUid and repository. getFullsync adds no query pairs or
 * extra headers of its own. The dispatcher therefore receives a null query array, and a null
 * header array unless HttpUtils returns an Authorization header.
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

public class Fullsync {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Keyed by the placeholder names in the URI template; Hashtable rejects null values, so a null
   * userUid or repository makes the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public Fullsync(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/fullsync";
    uriBuilder = new UriBuilder(httpUtils);
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  public final RESTOperation getFullsync(boolean async, Object prog, RESTCallback restCb, String contentType, String reserved, String accept) {
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    // queryParams is always empty here, so this yields null and the copy loop below never runs.
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // The header is computed over the GET method and the bare URI with a null query array.
    String authHeader  = this.httpUtils.getAuthorizationHeader("GET", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    return this.dispatcher.newGetOperation(false, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }
}
