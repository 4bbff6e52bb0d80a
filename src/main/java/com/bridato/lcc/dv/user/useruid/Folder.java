/*
 * Builds a GET operation for the folder listing at user/{userUid}/folder, sending repository paths
 * and listing options as query parameters. The constructor fixes the path template and userUid
 * once. getFolder rejects a null repositoryPath and turns each path and each non-null option into
 * a query pair. It then expands the URI, requests an Authorization value over those pairs, and
 * returns the dispatcher's GET operation.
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
 * Folder management
 *
 */

public class Folder {
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;

    public Folder(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl,
            String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authUser = null;
        this.authPassword = null;

        this.uriBuilder = new UriBuilder(this.httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        this.uriBuilder.addPathSegment("user/{userUid}/folder");

        this.uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid throws NullPointerException here.
        this.uriParams.put("userUid", userUid);
    }

    public final RESTOperation getFolder(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, String[] repositoryPath, String showDeleted, String sort, String start,
            String count, String filter, String destPath, String accept) {

        // Only null is rejected. An empty array passes this check, and if every option is also
        // null, no pair is collected and queryParams stays null.
        if (null == repositoryPath) {
            throw new IllegalArgumentException(
                    "Parameter String[] repositoryPath is required and must not be null");
        }

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (null != repositoryPath) {
            // Each element becomes its own repositoryPath pair in array order, so the key repeats;
            // e.g. {"a","b"} gives repositoryPath=a, repositoryPath=b ahead of any option pairs.
            for (int i = 0; i < repositoryPath.length; i++) {
                queryParamsVector.addElement(new KeyValuePair("repositoryPath", repositoryPath[i]));
            }
        }

        if (null != showDeleted) {
            queryParamsVector.addElement(new KeyValuePair("showDeleted", showDeleted));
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

        if (null != filter) {
            queryParamsVector.addElement(new KeyValuePair("filter", filter));
        }

        // Pairs keep the order of the checks above: all paths first, then showDeleted, sort,
        // start, count and filter, as each is present.
        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // The authorization step receives exactly the array that is later passed to
        // newGetOperation, so both see the same pairs in the same order.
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
