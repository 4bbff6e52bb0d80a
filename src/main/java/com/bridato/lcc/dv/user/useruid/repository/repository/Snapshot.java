/*
 * Builds create and read requests for the snapshot resource of one user's repository, on one URI
 * fixed by the constructor from the endpoint, userUid and repository. createSnapshot posts name
 * and one path pair per path element as query parameters, with no body object. getSnapshot reads
 * with an optional path. Both methods assemble query pairs first, then the URI and authorization
 * header, and return the RESTOperation the dispatcher creates.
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

public class Snapshot {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Maps the userUid and repository placeholders to their values; a null value makes Hashtable.put
   * in the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public Snapshot(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/snapshot";
    uriBuilder = new UriBuilder(httpUtils);
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  /**
   * Requires name and path, checked in that order; the pairs are name first, then one path pair
   * per element, so name "s1" with path {"a", "b"} yields name=s1, path=a, path=b, and an empty
   * path array still sends the name pair.
   */
  public final RESTOperation createSnapshot(boolean async, Object prog, RESTCallback restCb, String contentType, String name, String[] path, String accept) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter String name is required and must not be null");
    }
    if (path == null) {
      throw new IllegalArgumentException("Parameter String[] path is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (name != null) {
      queryParams.addElement(new KeyValuePair("name", name));
    }
    if (path != null) {
      for (int i = 0; i < path.length; i++)
        queryParams.addElement(new KeyValuePair("path", path[i]));

    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // Signing follows query assembly because the header is computed from the method, URI and the
    // finished pairs.
    String authHeader  = this.httpUtils.getAuthorizationHeader("POST", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    return this.dispatcher.newPostOperation(false, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }

  /**
   * This GET adds a "path" pair when a path is given; otherwise the query array passed on is null.
   */
  public final RESTOperation getSnapshot(boolean async, Object prog, RESTCallback restCb, String contentType, String path, String accept) {
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (path != null) {
      queryParams.addElement(new KeyValuePair("path", path));
    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // With path null, getAuthorizationHeader receives a null query array, matching what
    // newGetOperation receives.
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
