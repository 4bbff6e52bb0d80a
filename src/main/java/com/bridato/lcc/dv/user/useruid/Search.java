/*
 * Builds a GET operation that searches a user's content at user/{userUid}/search. The constructor
 * binds the path template and userUid once. searchContent requires a query string, turns it and
 * each non-null option into query pairs, expands the URI, and asks httpUtils for an Authorization
 * value over those pairs. It then returns the dispatcher's GET operation.
 */
package com.bridato.lcc.dv.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Search
 *
 */

public class Search {
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;

    public Search(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl,
            String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authUser = null;
        this.authPassword = null;

        this.uriBuilder = new UriBuilder(this.httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        this.uriBuilder.addPathSegment("user/{userUid}/search");

        this.uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid throws NullPointerException here.
        this.uriParams.put("userUid", userUid);
    }

    public final RESTOperation searchContent(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, String query, String sort, String start, String count,
            String[] repository, String ns, String accept) {

        // Because query is required, the query array is never null after collection and always
        // starts with the pair query=<query>.
        if (null == query) {
            throw new IllegalArgumentException(
                    "Parameter String query is required and must not be null");
        }

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (null != query) {
            queryParamsVector.addElement(new KeyValuePair("query", query));
        }

        if (null != sort) {
            queryParamsVector.addElement(new KeyValuePair("sort", sort));
        }

        if (null != start) {
            queryParamsVector.addElement(new KeyValuePair("start", start));
        }

        if (null != count) {
            queryParamsVector.addElement(new KeyValuePair("count", count));
        }

        // Repository names are appended last, one pair per element, with the key repeated. For
        // example, query "q", count "5" and repository {"r1","r2"} give [query=q, count=5,
        // repository=r1, repository=r2]; an empty array adds nothing.
        if (null != repository) {
            for (int i = 0; i < repository.length; i++) {
                queryParamsVector.addElement(new KeyValuePair("repository", repository[i]));
            }
        }

        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // The authorization value is requested over the finished pair array, so adding a pair
        // after this line would leave it out of that call's inputs.
        String authorization = this.httpUtils.getAuthorizationHeader("GET", uri, queryParams,
                this.authUser, this.authPassword);

        if (null != authorization) {
            KeyValuePair authorizationHeader = new KeyValuePair(
                    "Authorization", authorization);

            headerParamsVector.addElement(authorizationHeader);
        }

        if (headerParamsVector.size() > 0) {
            headerParams = new KeyValuePair[headerParamsVector.size()];

            for (int i = 0; i < headerParamsVector.size(); i++) {
                headerParams[i] = (KeyValuePair)headerParamsVector.elementAt(i);
            }
        }

        return this.dispatcher.newGetOperation(false, queryParams, uri,
                headerParams, accept, contentType, context, cb);
    }

}
