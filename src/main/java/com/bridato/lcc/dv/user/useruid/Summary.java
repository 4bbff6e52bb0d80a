/*
 * Builds a GET operation that asks for a facet summary of a user's content at
 * user/{userUid}/summary. The constructor binds the path template and userUid once. getSummary
 * requires a field name and turns it, the optional filter, range, paging and repository values
 * into query pairs. It then expands the URI, requests an Authorization value over those pairs, and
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
 * Content facet summary
 *
 */

public class Summary {
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;

    public Summary(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl,
            String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authUser = null;
        this.authPassword = null;

        this.uriBuilder = new UriBuilder(this.httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        this.uriBuilder.addPathSegment("user/{userUid}/summary");

        this.uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid throws NullPointerException from the
        // constructor.
        this.uriParams.put("userUid", userUid);
    }

    public final RESTOperation getSummary(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, String field, String query, String range, String rangeGap,
            String rangeStart, String rangeEnd, String sort, String start, String count,
            String[] repository, String ns, String accept) {

        // field is required, so the query array is never null and its first pair is always
        // field=<field>.
        if (null == field) {
            throw new IllegalArgumentException(
                    "Parameter String field is required and must not be null");
        }

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (null != field) {
            queryParamsVector.addElement(new KeyValuePair("field", field));
        }

        if (null != query) {
            queryParamsVector.addElement(new KeyValuePair("query", query));
        }

        if (null != range) {
            queryParamsVector.addElement(new KeyValuePair("range", range));
        }

        // The range pairs are independent checks, so any subset can be sent. For example, range
        // "r" with rangeGap "1" and no bounds gives only range=r and rangeGap=1 after field and
        // query.
        if (null != rangeGap) {
            queryParamsVector.addElement(new KeyValuePair("rangeGap", rangeGap));
        }

        if (null != rangeStart) {
            queryParamsVector.addElement(new KeyValuePair("rangeStart", rangeStart));
        }

        if (null != rangeEnd) {
            queryParamsVector.addElement(new KeyValuePair("rangeEnd", rangeEnd));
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

        // Repository names come last, one pair each with the key repeated. For example, field "f"
        // plus repository {"r1","r2"} gives [field=f, repository=r1, repository=r2].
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

        // The authorization call receives the same ordered array later passed to newGetOperation,
        // so both see identical pairs.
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
