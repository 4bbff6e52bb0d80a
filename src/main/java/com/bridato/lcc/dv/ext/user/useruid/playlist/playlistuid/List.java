/*
 * Builds a GET operation that reads the entries of one user's playlist, at baseURI followed by
 * user/{userUid}/playlist/{playlistUid}/list. The constructor stores both ids for the path
 * template. getEntries collects the optional sort, start and count values as query pairs and
 * expands the URI. It then asks HttpUtils for an Authorization header over the method, URI and
 * pairs, and passes it all to the RESTDispatcher.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class List {

    private RESTDispatcher dispatcher = null;
    private UriBuilder uriBuilder = null;
    private HttpUtils httpUtils=null;
    /**
     * Set once in the constructor; every getEntries call expands the same two ids into the path.
     */
    private Hashtable pathParams = null;
    private String username = null, password = null;

    public List(RESTDispatcher dispatcher, HttpUtils utils,
            String baseURI, String username, String password,
            String _playlistUid,String _userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils=utils;
        // credentials passed in are not used; authorization is built without them
        this.username = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(utils);
        uriBuilder.addPathSegment(baseURI);
        uriBuilder.addPathSegment("user/{userUid}/playlist/{playlistUid}/list");
        this.pathParams = new Hashtable();
        pathParams.put("userUid",_userUid);
        // Hashtable forbids null values, so a null _playlistUid or _userUid throws
        // NullPointerException here.
        pathParams.put("playlistUid",_playlistUid);
    }

    public final RESTOperation getEntries(boolean parseFlag, Object
            transferHandler, RESTCallback notifyHandler, String contentType, String
            sort, String start, String count, String filter, String
            accept) {
        Vector queryParams = new Vector();
        Vector headerVector = new Vector();
        // Only non-null values among sort, start and count become query pairs, and always in that
        // order.
        if ( sort!= null) {
            queryParams.addElement(new KeyValuePair("sort", sort));
        }
        if ( start!= null) {
            queryParams.addElement(new KeyValuePair("start", start));
        }
        if ( count!= null) {
            queryParams.addElement(new KeyValuePair("count", count));
        }

        // Example: sort "name" and count "50" give [sort=name, count=50]; if all three are null,
        // qparams stays null.
        KeyValuePair[] qparams = null;
        if ( queryParams.size() > 0 ) {
            qparams = new KeyValuePair[queryParams.size()];
            for ( int i =0; i< queryParams.size();i++){
                qparams[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        // No query map is given, so the URI is the path alone; the pairs are signed and sent
        // separately.
        String uri = this.uriBuilder.buildUri(pathParams,null);
        String authToken = httpUtils.getAuthorizationHeader("GET",uri,qparams,username,password);
        // Without a token no header is added, and headerParams below stays null.
        if ( authToken != null) {
            headerVector.addElement(new KeyValuePair("Authorization",
                    authToken));
        }

        KeyValuePair[] headerParams = null;
        if ( headerVector.size() > 0 ) {
            headerParams = new KeyValuePair[headerVector.size()];
            for ( int i =0; i< headerVector.size();i++){
                headerParams[i] = (KeyValuePair) headerVector.elementAt(i);
            }
        }
        return this.dispatcher.newGetOperation(false, qparams,uri,headerParams,accept, contentType,
                transferHandler, notifyHandler);
    }


}
