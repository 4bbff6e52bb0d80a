/*
 * Builds REST operations for one user's playlist collection, at baseURI followed by
 * user/{userUid}/playlist. The constructor fixes the path template and the userUid value once.
 * Each call expands the URI, turns its optional inputs into KeyValuePair arrays, and asks
 * HttpUtils for an Authorization header over the method, URI and query pairs. It then hands
 * everything to the RESTDispatcher and returns the resulting operation. getPlaylists issues a GET
 * with optional filters, and createPlaylist issues a POST carrying a PlaylistDefinition body.
 */
package com.bridato.lcc.dv.ext.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.dv.ext.model.PlaylistDefinition;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Playlist {

    private RESTDispatcher dispatcher = null;
    private UriBuilder uriBuilder = null;
    private HttpUtils httpUtils=null;
    /**
     * Filled once in the constructor and reused by every buildUri call, so the userUid is fixed
     * for the life of the object.
     */
    private Hashtable pathParams = null;
    private String username = null, password = null;

    public Playlist(RESTDispatcher dispatcher, HttpUtils utils,
            String baseURI, String username, String password,
            String _userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils=utils;
        // credentials passed in are not used; authorization is built without them
        this.username = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(utils);
        uriBuilder.addPathSegment(baseURI);
        uriBuilder.addPathSegment("user/{userUid}/playlist");
        this.pathParams = new Hashtable();
        // Hashtable rejects null values, so a null _userUid throws NullPointerException here.
        pathParams.put("userUid",_userUid);
    }

    public final RESTOperation getPlaylists(boolean parseFlag, Object
            transferHandler, RESTCallback notifyHandler, String contentType, String
            type, String start, String count, String hideExpired, String
            hideNotShared, String sort, String accept) {

        // Only non-null filters are sent, in the fixed order type, start, count, hideExpired,
        // hideNotShared, sort.
        Vector queryParams = new Vector();
        Vector headerVector = new Vector();
        if ( type!= null) {
            queryParams.addElement(new KeyValuePair("type", type));
        }
        if ( start!= null) {
            queryParams.addElement(new KeyValuePair("start", start));
        }
        if ( count!= null) {
            queryParams.addElement(new KeyValuePair("count", count));
        }
        if ( hideExpired!= null) {
            queryParams.addElement(new KeyValuePair("hideExpired", hideExpired));
        }
        if ( hideNotShared!= null) {
            queryParams.addElement(new KeyValuePair("hideNotShared", hideNotShared));
        }
        if ( sort!= null) {
            queryParams.addElement(new KeyValuePair("sort", sort));
        }

        // Stays null rather than becoming an empty array when no filter is given, and that null is
        // what the signer and dispatcher receive. Example: type "audio" and count "20" with the
        // rest null give [type=audio, count=20].
        KeyValuePair[] qparams = null;
        if ( queryParams.size() > 0 ) {
            qparams = new KeyValuePair[queryParams.size()];
            for ( int i =0; i< queryParams.size();i++){
                qparams[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        // The second argument is null, so the URI carries only the expanded path and the query
        // pairs travel separately in qparams. The URI must be built before the header because the
        // token is computed from it.
        String uri = this.uriBuilder.buildUri(pathParams,null);
        String authToken = httpUtils.getAuthorizationHeader("GET",uri,qparams,username,password);
        // A null token means no Authorization header is sent and headerParams stays null.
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
        // accept and contentType pass straight through to the dispatcher, along with both
        // handlers.
        return this.dispatcher.newGetOperation(false, qparams,uri,headerParams,accept, contentType,
                transferHandler, notifyHandler);
    }

    public final RESTOperation createPlaylist(boolean parseFlag, Object
            transferHandler, RESTCallback notifyHandler, String contentType, PlaylistDefinition
            playlist, String accept) {

        // Nothing is ever added to queryParams here, so qparams stays null for both the signer and
        // the dispatcher.
        Vector queryParams = new Vector();
        Vector headerVector = new Vector();
        KeyValuePair[] qparams = null;
        if ( queryParams.size() > 0 ) {
            qparams = new KeyValuePair[queryParams.size()];
            for ( int i =0; i< queryParams.size();i++){
                qparams[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        String uri = this.uriBuilder.buildUri(pathParams,null);
        // "POST" matches dispatcher.newPostObjectOperation below.
        String authToken = httpUtils.getAuthorizationHeader("POST",uri,qparams,username,password);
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
        // playlist is handed over as the request body object; the URI has no query part.
        return this.dispatcher.newPostObjectOperation(false, playlist,qparams,uri,headerParams,accept, contentType,
                transferHandler, notifyHandler);
    }


}
