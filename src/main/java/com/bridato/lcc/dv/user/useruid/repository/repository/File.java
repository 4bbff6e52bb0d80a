/*
 * Builds upload, delete and read requests for the file resource of one user's repository, all on
 * one URI that the constructor fixes from the endpoint, userUid and repository. Each method
 * collects its non-null arguments as query pairs in a Vector and copies them into an array, which
 * is null when empty. It then builds the URI and asks HttpUtils for an authorization header over
 * the HTTP method, URI and pairs. Finally it passes these to the RESTDispatcher factory for that
 * method and returns the resulting RESTOperation.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class File {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Holds the userUid and repository values keyed by their template placeholder names; a null
   * value makes Hashtable.put in the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public File(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/file";
    uriBuilder = new UriBuilder(httpUtils);
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  /**
   * Sends files as the POST body through newPostObjectOperation; conflictSolve, asyncSupported and
   * override become query pairs in that order when non-null, and with all three null the query
   * array is null.
   */
  public final RESTOperation uploadFile(boolean async, Object prog, RESTCallback restCb, String contentType, Files files, String reserved, String conflictSolve, String asyncSupported, String override, String accept) {
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (conflictSolve != null) {
      queryParams.addElement(new KeyValuePair("conflictSolve", conflictSolve));
    }
    if (asyncSupported != null) {
      queryParams.addElement(new KeyValuePair("asyncSupported", asyncSupported));
    }
    if (override != null) {
      queryParams.addElement(new KeyValuePair("override", override));
    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // Signing comes after query assembly because the header is derived from the method, URI and
    // the finished query pairs.
    String authHeader  = this.httpUtils.getAuthorizationHeader("POST", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    // With no Authorization pair, customHeaders is empty and the dispatcher gets null instead of a
    // zero-length array.
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    return this.dispatcher.newPostObjectOperation(false, files, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }

  /**
   * Requires path (IllegalArgumentException when null) and adds one path pair per element, then
   * purge; for example path {"a", "b"} with purge "p" yields path=a, path=b, purge=p, while an
   * empty path with null purge yields a null query array.
   */
  public final RESTOperation deleteFile(boolean async, Object prog, RESTCallback restCb, String contentType, String[] path, String purge, String accept) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter String[] path is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (path != null) {
      for (int i = 0; i < path.length; i++)
        queryParams.addElement(new KeyValuePair("path", path[i]));

    }
    if (purge != null) {
      queryParams.addElement(new KeyValuePair("purge", purge));
    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    String authHeader  = this.httpUtils.getAuthorizationHeader("DELETE", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    return this.dispatcher.newDeleteOperation(false, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }

  /**
   * Requires path and adds one path pair per element, then showDeleted and versionUid when
   * non-null; path {"x"} with versionUid "v" yields path=x, versionUid=v.
   */
  public final RESTOperation getFile(boolean async, Object prog, RESTCallback restCb, String contentType, String[] path, String showDeleted, String versionUid, String reserved, String accept) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter String[] path is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (path != null) {
      for (int i = 0; i < path.length; i++)
        queryParams.addElement(new KeyValuePair("path", path[i]));

    }
    if (showDeleted != null) {
      queryParams.addElement(new KeyValuePair("showDeleted", showDeleted));
    }
    if (versionUid != null) {
      queryParams.addElement(new KeyValuePair("versionUid", versionUid));
    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    String authHeader  = this.httpUtils.getAuthorizationHeader("GET", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    // This call passes true as the first dispatcher argument, where every other request built in
    // these classes passes false.
    return this.dispatcher.newGetOperation(true, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }
}
