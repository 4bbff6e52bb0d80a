/*
 * Builds the GET request for the summary resource of one user's repository, on a URI fixed by the
 * constructor from the endpoint, userUid and repository. getSummary requires field and turns up to
 * nine string arguments into query pairs. It then builds the URI and obtains an authorization
 * header over method, URI and pairs. It returns the RESTOperation from newGetOperation.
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

public class Summary {
  private RESTDispatcher dispatcher;
  private HttpUtils httpUtils;
  private String authUsername;
  private String authPassword;
  private UriBuilder uriBuilder;
  /**
   * Keyed by template placeholder names; Hashtable rejects null values, so a null userUid or
   * repository makes the constructor throw NullPointerException.
   */
  private Hashtable uriParams;

  public Summary(RESTDispatcher dispatcher, HttpUtils httpUtils, String endPoint, String urlKey, 
      String conversationId, String repository, String userUid) {
    this.dispatcher = dispatcher;
    this.httpUtils = httpUtils;
    this.authUsername = null;
    this.authPassword = null;
    String uriTemplate = "user/{userUid}/repository/{repository}/summary";
    uriBuilder = new UriBuilder(httpUtils);
    uriBuilder.addPathSegment(endPoint);
    uriBuilder.addPathSegment(uriTemplate);
    uriParams = new Hashtable();
    uriParams.put("userUid", userUid);
    uriParams.put("repository", repository);
  }

  /**
   * Only field is required (IllegalArgumentException when null); the rest are added in a fixed
   * order (field, query, range, rangeGap, rangeStart, rangeEnd, sort, start, count), each skipped
   * when null, so field "size" with count "5" yields field=size, count=5, with values sent as
   * given strings.
   */
  public final RESTOperation getSummary(boolean async, Object prog, RESTCallback restCb, String contentType, String field, String query, String range, String rangeGap, String rangeStart, String rangeEnd, String sort, String start, String count, String reserved, String accept) {
    if (field == null) {
      throw new IllegalArgumentException("Parameter String field is required and must not be null");
    }
    Vector queryParams = new Vector();
    Vector customHeaders = new Vector();
    if (field != null) {
      queryParams.addElement(new KeyValuePair("field", field));
    }
    if (query != null) {
      queryParams.addElement(new KeyValuePair("query", query));
    }
    if (range != null) {
      queryParams.addElement(new KeyValuePair("range", range));
    }
    if (rangeGap != null) {
      queryParams.addElement(new KeyValuePair("rangeGap", rangeGap));
    }
    if (rangeStart != null) {
      queryParams.addElement(new KeyValuePair("rangeStart", rangeStart));
    }
    if (rangeEnd != null) {
      queryParams.addElement(new KeyValuePair("rangeEnd", rangeEnd));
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
    // Because field is required and always added, this array is never null and holds at least one
    // pair.
    KeyValuePair[]   queryArray = queryParams.size() > 0
                                  ? new KeyValuePair[queryParams.size()]
                                  : null;
    for (int i = 0; i < queryParams.size(); i++) {
      queryArray[i] = (KeyValuePair)queryParams.elementAt(i);
    }
    String endpointUri = uriBuilder.buildUri(uriParams, null);
    // Computed after every query pair is in place, so getAuthorizationHeader sees the same pairs
    // that newGetOperation receives.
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
