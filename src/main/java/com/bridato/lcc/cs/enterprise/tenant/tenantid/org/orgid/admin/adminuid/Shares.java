/*
 * Builds a GET request that lists shares under
 * enterprise/tenant/{tenantId}/org/{orgId}/admin/{adminUid}/shares, with the three identifiers
 * fixed at construction. The constructor stores the identifiers in pathParams, keyed by
 * placeholder name. Each getShares call gathers whichever of nine optional query filters are
 * non-null and builds the URI by substituting the stored identifiers. It then obtains an
 * Authorization value for GET over that URI and those parameters, and returns the dispatcher's new
 * GET operation.
 */
package com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Shares {


    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;

    private String authKey;
    private String authSecret;
    private UriBuilder uriBuilder;

    private Hashtable pathParams;

    public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, String uriAuthority, String authKey, String authSecret
        , String tenantId
        , String orgId
        , String adminUid
        ) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;

        this.authKey = null;
        this.authSecret = null;

        uriBuilder = new UriBuilder(httpUtils);
        uriBuilder.addPathSegment(uriAuthority);
        // One segment carries three placeholders; the names in braces must match the keys put into
        // pathParams below, or buildUri has no value to substitute.
        uriBuilder.addPathSegment("enterprise/tenant/{tenantId}/org/{orgId}/admin/{adminUid}");
        uriBuilder.addPathSegment("shares");

        pathParams = new Hashtable();
        // Hashtable rejects null values, so a null tenantId, orgId or adminUid throws
        // NullPointerException here, at construction, rather than later at request time.
        pathParams.put("tenantId", tenantId);
        pathParams.put("orgId", orgId);
        pathParams.put("adminUid", adminUid);
    }


    /**
     * Every filter is a String that is sent only when non-null; count, since and until are passed
     * on as given without parsing, so their format is up to the caller.
     */
    public final RESTOperation getShares(boolean useAuth, Object cookie, RESTCallback callback 
        , String contentType, String cursor, String ownerUid, String sharerUid, String timeline, String order, String since, String until, String count, String inviteKeys, String accept) {
        
        Vector params = new Vector();
        Vector hdrs = new Vector();

        // Parameters are appended in a fixed order, cursor first and inviteKeys last; for example,
        // with only cursor and count set, the array reaching the signer is [cursor, count].
        if (cursor != null) {
            params.addElement(new KeyValuePair("cursor", cursor));
        }

        if (ownerUid != null) {
            params.addElement(new KeyValuePair("ownerUid", ownerUid));
        }

        if (sharerUid != null) {
            params.addElement(new KeyValuePair("sharerUid", sharerUid));
        }

        if (timeline != null) {
            params.addElement(new KeyValuePair("timeline", timeline));
        }

        if (order != null) {
            params.addElement(new KeyValuePair("order", order));
        }

        if (since != null) {
            params.addElement(new KeyValuePair("since", since));
        }

        if (until != null) {
            params.addElement(new KeyValuePair("until", until));
        }

        if (count != null) {
            params.addElement(new KeyValuePair("count", count));
        }

        if (inviteKeys != null) {
            params.addElement(new KeyValuePair("inviteKeys", inviteKeys));
        }

        // Null when all nine filters were null; otherwise sized exactly to the number of filters
        // added.
        KeyValuePair[] pArray = null;
        if ( params.size() > 0 ) {
            pArray = new KeyValuePair[params.size()];
            for (int i = 0; i < params.size(); i++) {
                pArray[i] = (KeyValuePair) params.elementAt(i);
            }
        }

        // Rebuilt on every call from the same pathParams, so one instance always targets the same
        // URI.
        String uri = uriBuilder.buildUri(pathParams, null);

        // Computed after pArray is final, because the value depends on the query parameters as
        // well as the method and URI.
        String authResult = httpUtils.getAuthorizationHeader("GET", uri, pArray, authKey, authSecret);
        if (authResult != null) {
            hdrs.addElement(new KeyValuePair("Authorization", authResult));
        }

        KeyValuePair[] hArray = null;
        if ( hdrs.size() > 0 ) {
            hArray = new KeyValuePair[hdrs.size()];
            for (int i = 0; i < hdrs.size(); i++) {
                hArray[i] = (KeyValuePair) hdrs.elementAt(i);
            }
        }

        // Parameters travel separately from the URI string, which was built with no query part.
        return dispatcher.newGetOperation(false, pArray, uri, hArray, accept, contentType, cookie, callback);
    }

}
