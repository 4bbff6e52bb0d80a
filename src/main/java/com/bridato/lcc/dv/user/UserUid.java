/*
 * Builds deferred REST operations for the user/{userUid} resource under a base URL. getUser reads
 * the resource with a GET, and updateUser changes it with a POST whose fields travel as query
 * parameters. The constructor fixes the path template and the userUid binding once, and both
 * methods reuse them through the shared uriBuilder and uriParams. Each method collects query
 * pairs, expands the URI, and asks httpUtils for an Authorization value over the method, URI and
 * pairs. It then hands everything to the dispatcher, which returns the RESTOperation. authUser and
 * authPassword are only ever assigned null in this class, so every authorization request passes
 * null credentials.
 */
package com.bridato.lcc.dv.user;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * User management
 *
 */

public class UserUid {
    /** RESTDispatcher instance */
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String authUser;
    private String authPassword;
    private UriBuilder uriBuilder;
    /**
     * Maps the path placeholder name to this instance's userUid; it is filled once in the
     * constructor and then read unchanged by every buildUri call in the class.
     */
    private Hashtable uriParams;

    public UserUid(RESTDispatcher dispatcher, HttpUtils httpUtils, String baseUrl,
            String transactionId, String sessionId, String userUid) {

        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authUser = null;
        this.authPassword = null;

        // The base URL segment is added before the resource path so the path follows it; the
        // {userUid} placeholder is left in the template for buildUri to fill from uriParams.
        this.uriBuilder = new UriBuilder(this.httpUtils);
        this.uriBuilder.addPathSegment(baseUrl);
        this.uriBuilder.addPathSegment("user/{userUid}");

        this.uriParams = new Hashtable();

        // Hashtable rejects null values, so a null userUid makes this constructor throw
        // NullPointerException before any operation can be built.
        this.uriParams.put("userUid", userUid);
    }

    public final RESTOperation getUser(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, String transactionId, String accept) {

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        // Nothing is added to queryParamsVector in this method, so this block is skipped and
        // queryParams stays null for both the authorization call and the dispatcher.
        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        // The URI is expanded before the authorization step because getAuthorizationHeader takes
        // it as one of its inputs.
        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        String authorization = this.httpUtils.getAuthorizationHeader("GET", uri, queryParams,
                this.authUser, this.authPassword);

        // A header pair is added only when getAuthorizationHeader returns a value; if it returns
        // null, headerParamsVector stays empty and headerParams is passed as null.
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

    /**
     * Sends only the non-null fields as query parameters, in the fixed order password, firstName,
     * lastName, email, notificationMethod, locale. If all of them are null, nothing is sent and
     * queryParams stays null.
     */
    public final RESTOperation updateUser(boolean isMultipart, Object context, RESTCallback cb,
            String contentType, String password, String firstName, String lastName, String email,
            String notificationMethod, String locale, String accept) {

        Vector queryParamsVector = new Vector();
        Vector headerParamsVector = new Vector();
        KeyValuePair[] queryParams = null;
        KeyValuePair[] headerParams = null;

        if (null != password) {
            queryParamsVector.addElement(new KeyValuePair("password", password));
        }

        if (null != firstName) {
            queryParamsVector.addElement(new KeyValuePair("firstName", firstName));
        }

        if (null != lastName) {
            queryParamsVector.addElement(new KeyValuePair("lastName", lastName));
        }

        if (null != email) {
            queryParamsVector.addElement(new KeyValuePair("email", email));
        }

        if (null != notificationMethod) {
            queryParamsVector.addElement(new KeyValuePair("notificationMethod", notificationMethod));
        }

        if (null != locale) {
            queryParamsVector.addElement(new KeyValuePair("locale", locale));
        }

        // The Vector is copied into an array only when non-empty, so callers of the dispatcher see
        // null rather than a zero-length array; e.g. only firstName "Ann" and email "e1" given
        // yields [firstName=Ann, email=e1].
        if (queryParamsVector.size() > 0) {
            queryParams = new KeyValuePair[queryParamsVector.size()];

            for (int i = 0; i < queryParamsVector.size(); i++) {
                queryParams[i] = (KeyValuePair)queryParamsVector.elementAt(i);
            }
        }

        String uri = this.uriBuilder.buildUri(this.uriParams, null);

        // The query array is final by this point, so any pair added after this call would not be
        // among the inputs the authorization value is derived from.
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

        return this.dispatcher.newPostOperation(false, queryParams, uri,
                headerParams, accept, contentType, context, cb);
    }

}
