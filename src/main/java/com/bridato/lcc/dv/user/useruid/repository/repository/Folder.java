/*
 * Builds create, delete and read requests for the folder resource of one user's repository, on a
 * URI fixed by the constructor from the endpoint, userUid and repository. A folder can be created
 * in two ways. createFolderFromModel sends a model object as the POST body with no query pairs,
 * while createFolder sends name and path as query pairs with no body object. Every method collects
 * its query pairs, builds the URI, and obtains an authorization header over the method, URI and
 * pairs. It then returns the RESTOperation from the matching RESTDispatcher factory.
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

public class Folder {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Maps the userUid and repository placeholders to their values; Hashtable rejects nulls, so
   * either value being null makes the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public Folder(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/folder";
    uriBuilder = new UriBuilder(httpUtils);
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  /**
   * The model type is written fully qualified because the simple name Folder here means this
   * class; no query pairs are added, so queryArray is always null and the header is computed over
   * the bare URI.
   */
  public final RESTOperation createFolderFromModel(boolean async, Object prog, RESTCallback restCb, String contentType, com.bridato.lcc.dv.model.Folder folder, String reserved, String accept) {
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    String authHeader  = this.httpUtils.getAuthorizationHeader("POST", endpointUri, queryArray, this.authUsername, this.authPassword);
    if (authHeader != null) {
      customHeaders.addElement(new KeyValuePair("Authorization", authHeader));
    }
    KeyValuePair[] headerArray = customHeaders.size() > 0
                                 ? new KeyValuePair[customHeaders.size()]
                                 : null;
    for (int i = 0; i < customHeaders.size(); i++) {
      headerArray[i] = (KeyValuePair)customHeaders.elementAt(i);}
    return this.dispatcher.newPostObjectOperation(false, folder, 
        queryArray, 
        endpointUri, 
        headerArray, 
        accept, 
        contentType,
        prog, 
        restCb);
  }

  /**
   * Both name and path are required and checked in that order, so with both null the exception
   * message names name; they become query pairs name then path, and the request goes through
   * newPostOperation with no body object.
   */
  public final RESTOperation createFolder(boolean async, Object prog, RESTCallback restCb, String contentType, String name, String path, String reserved, String accept) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter String name is required and must not be null");
    }
    if (path == null) {
      throw new IllegalArgumentException("Parameter String path is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (name != null) {
      queryParams.addElement(new KeyValuePair("name", name));
    }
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
    // The query array passed here already holds both pairs, so getAuthorizationHeader sees exactly
    // the pairs the dispatcher receives.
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
   * Requires path and adds one path pair per element, then purge when non-null; path {} with purge
   * "true" yields only purge=true, and path {} with null purge yields a null query array.
   */
  public final RESTOperation deleteFolder(boolean async, Object prog, RESTCallback restCb, String contentType, String[] path, String purge, String accept) {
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
   * Only path is required; the other arguments are appended in a fixed order (path, versionUid,
   * showDeleted, sort, start, count, filter), each skipped when null, so path "/x" with count "10"
   * yields path=/x, count=10. start and count are passed on as strings without parsing.
   */
  public final RESTOperation getFolder(boolean async, Object prog, RESTCallback restCb, String contentType, String path, String versionUid, String showDeleted, String sort, String start, String count, String filter, String reserved, String accept) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter String path is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (path != null) {
      queryParams.addElement(new KeyValuePair("path", path));
    }
    if (versionUid != null) {
      queryParams.addElement(new KeyValuePair("versionUid", versionUid));
    }
    if (showDeleted != null) {
      queryParams.addElement(new KeyValuePair("showDeleted", showDeleted));
    }
    if (sort != null) {
      queryParams.addElement(new KeyValuePair("sort", sort));
    }
    if (start != null) {
      queryParams.addElement(new KeyValuePair("start", start));
    }
    if (count != null) {
      queryParams.addElement(new KeyValuePair("count", count));
    }
    if (filter != null) {
      queryParams.addElement(new KeyValuePair("filter", filter));
    }
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // Computed after all seven possible pairs are in place, so getAuthorizationHeader sees the
    // same pairs that newGetOperation receives.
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
