/*
 * Builds GET operations against the folder/list resource under a base URI. The constructor fixes
 * the path (base URI, then "folder/list") and a userUid query parameter once, and every
 * requestList call reuses that builder and table. requestList gathers the non-null inputs as
 * ordered KeyValuePair arguments and builds the URI string. It then asks HttpUtils for an
 * Authorization value over the method, URI and arguments, and passes everything to the dispatcher,
 * returning the dispatcher's RESTOperation. The arguments travel to the dispatcher separately from
 * the URI, which carries only userUid.
 */
package com.bridato.lcc.dv.folder;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class List {

    private RESTDispatcher dispatcher;

    private HttpUtils httpUtils;

    private String username, password;

    private UriBuilder uriBuilder;

    /**
     * Holds only userUid, put in by the constructor; it is passed to every buildUri call, so each
     * request carries the same user.
     */
    private Hashtable queryParams;

    public List(RESTDispatcher dispatcher, HttpUtils httpUtils,
            String baseUri, String username, String password, String userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.username = null;
        this.password = null;

        this.uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(baseUri);
        uriBuilder.addPathSegment("folder/list");

        queryParams = new Hashtable();
        queryParams.put("userUid", userUid);
    }

    /**
     * Only uri is required; every other String is optional and skipped when null, so a call with
     * just uri yields one argument. nresult is sent under the name start and offset under the name
     * count.
     */
    public final RESTOperation requestList(boolean secure,
            Object userKey, RESTCallback listener,
            String contentType, 
            String uri, 
            String showDeleted, 
            String sort, 
            String nresult, 
            String offset, 
            String filter,
            String transform, 
            String accept) {
        if (uri == null) {
            throw new IllegalArgumentException(
                    "Parameter String uri is required and must not be null");
        }
        Vector arguments = new Vector();
        Vector headers = new Vector();
        if (uri != null) {
            arguments.addElement(new KeyValuePair("uri", uri));
        }
        if (showDeleted != null) {
            arguments.addElement(new KeyValuePair("showDeleted", showDeleted));
        }
        if (sort != null) {
            arguments.addElement(new KeyValuePair("sort", sort));
        }
        if (nresult != null) {
            arguments.addElement(new KeyValuePair("start", nresult));
        }
        if (offset != null) {
            arguments.addElement(new KeyValuePair("count", offset));
        }
        if (filter != null) {
            arguments.addElement(new KeyValuePair("filter", filter));
        }
        if (transform != null) {
            arguments.addElement(new KeyValuePair("transform", transform));
        }
        // Would stay null rather than empty if there were no arguments, though the uri check above
        // means at least one argument is always present here.
        KeyValuePair[] argumentsArray = null;
        if (arguments.size() > 0) {
            argumentsArray = new KeyValuePair[arguments.size()];
            for (int i2 = 0; i2 < arguments.size(); i2++) {
                argumentsArray[i2] = (KeyValuePair) arguments.elementAt(i2);
            }
        }
        // buildUri receives null as its first argument and only queryParams, so the request
        // arguments are not part of this string; the authorization call and the dispatcher get
        // them as the separate array.
        String uriStr = uriBuilder.buildUri(null, queryParams);
        String auth = httpUtils.getAuthorizationHeader("GET", uriStr, argumentsArray,
                username,
                password);
        // When getAuthorizationHeader returns null, no Authorization header is sent and headerArray
        // stays null.
        if (auth != null) {
            headers.addElement(new KeyValuePair("Authorization", auth));
        }
        KeyValuePair headerArray[] = null;
        if (headers.size() > 0) {
            headerArray = new KeyValuePair[headers.size()];
            for (int i2 = 0; i2 < headers.size(); i2++) {
                headerArray[i2] = (KeyValuePair) headers.elementAt(i2);
            }
        }
        // accept, contentType, userKey and listener are handed to the dispatcher unchanged, along
        // with the same argument array and URI used for the authorization value.
        return dispatcher.newGetOperation(false, argumentsArray,
                uriStr, headerArray, accept,
                contentType, userKey, listener);
    }

}
