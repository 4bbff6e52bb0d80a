/*
 * Builds a POST operation that uploads a stream to user/{userUid}/content, with checksum, size and
 * chunk sent as query parameters. The constructor binds the path template and userUid once.
 * uploadContent validates size, assembles the query pairs and expands the URI. It then asks
 * httpUtils for an Authorization value and hands the stream, its length and bodyContentType to the
 * dispatcher's stream operation.
 */
package com.bridato.lcc.dv.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Content management
 *
 */

public class Content {
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    private Hashtable uriParams;

    public Content(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl,
            String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authUser = null;
        this.authPassword = null;

        this.uriBuilder = new UriBuilder(this.httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        this.uriBuilder.addPathSegment("user/{userUid}/content");

        this.uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid throws NullPointerException here.
        this.uriParams.put("userUid", userUid);
    }

    /**
     * Streams the body through postStream, with bodyContentType and accept passed
     * alongside it. size is required and checksum is optional.
     */
    public final RESTOperation uploadContent(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, InputStream stream, int length,
            String bodyContentType, String checksum, String size, String chunk, String accept) {

        // The check runs before any collection or URI is built, so a missing size fails with
        // IllegalArgumentException and no operation is created.
        if (null == size) {
            throw new IllegalArgumentException(
                    "Parameter String size is required and must not be null");
        }

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (null != checksum) {
            queryParamsVector.addElement(new KeyValuePair("checksum", checksum));
        }

        if (null != size) {
            queryParamsVector.addElement(new KeyValuePair("size", size));
        }

        // chunk has no null check, and size is required, so the query array always holds two or
        // three pairs. For example, checksum "c1", size "10" and chunk "0" give [checksum=c1,
        // size=10, chunk=0]; without checksum the result is [size=10, chunk=0].
        queryParamsVector.addElement(new KeyValuePair("chunk", chunk));

        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // Only the method, URI, query pairs and credentials reach the authorization call; the
        // stream and its length are not among its inputs.
        String authorization = this.httpUtils.getAuthorizationHeader("POST", uri, queryParams,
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

        // length and bodyContentType describe the streamed body, while contentType and accept are
        // passed as separate arguments to the dispatcher.
        return this.dispatcher.newPostStreamOperation(false, stream, length, bodyContentType,
                queryParams, uri, headerParams, accept, contentType,
                context, cb);
    }

}
