/*
 * Builds GET requests for the changes resource of one user's repository. The constructor fixes the
 * URI path once from the endpoint, userUid and repository values. getChanges turns its non-null
 * arguments into headers and query pairs, gets an authorization header from HttpUtils, and hands
 * everything to the RESTDispatcher. It returns the RESTOperation the dispatcher creates. Each call
 * rebuilds the URI from the shared uriBuilder and uriParams.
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

public class Changes {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Maps each placeholder name in the URI template to its value for buildUri; Hashtable rejects
   * null values, so a null repository or userUid makes the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public Changes(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/changes";
    uriBuilder = new UriBuilder(httpUtils);
    // The endpoint segment is added before the template, so every built URI starts with it.
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  /**
   * Requires xVaultRepositoryIfNoneMatch and throws IllegalArgumentException before building
   * anything when it is null; path and versionUid become query pairs, in that order, only when
   * non-null.
   */
  public final RESTOperation getChanges(boolean async, Object prog, RESTCallback restCb, String contentType, String xVaultRepositoryIfNoneMatch, String path, String versionUid, String accept) {
    if (xVaultRepositoryIfNoneMatch == null) {
      throw new IllegalArgumentException("Parameter String xVaultRepositoryIfNoneMatch is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (xVaultRepositoryIfNoneMatch != null) {
      customHeaders.addElement(new KeyValuePair("X-Vault-Repository-If-None-Match", xVaultRepositoryIfNoneMatch));
    }
    if (path != null) {
      queryParams.addElement(new KeyValuePair("path", path));
    }
    if (versionUid != null) {
      queryParams.addElement(new KeyValuePair("versionUid", versionUid));
    }
    // When no query pairs are added, the dispatcher receives null rather than an empty
    // array.
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // The header is computed only after the query array is final, because getAuthorizationHeader
    // receives the method, URI and query pairs; a null result leaves the
    // X-Vault-Repository-If-None-Match pair as the only custom header.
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
