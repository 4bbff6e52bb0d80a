/*
 * Builds a DELETE operation for one playlist of one user, at baseURI followed by
 * user/{userUid}/playlist/{playlistUid}. Both ids are stored in the constructor and substituted
 * each time deletePlaylist expands the URI. That URI is signed through HttpUtils and passed, with
 * any Authorization header, to the RESTDispatcher.
 */
package com.bridato.lcc.dv.ext.user.useruid.playlist;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class PlaylistUid {

    private RESTDispatcher dispatcher = null;
    private UriBuilder uriBuilder = null;
    private HttpUtils httpUtils=null;
    /**
     * Holds both template values; its keys match the placeholder names in the path template given
     * to uriBuilder.
     */
    private Hashtable pathParams = null;
    private String username = null, password = null;

    public PlaylistUid(RESTDispatcher dispatcher, HttpUtils utils,
            String baseURI, String username, String password,
            String _playlistUid,String _userUid) {
        this.dispatcher = dispatcher;
        this.httpUtils=utils;
        // credentials passed in are not used; authorization is built without them
        this.username = null;
        this.password = null;
        this.uriBuilder = new UriBuilder(utils);
        uriBuilder.addPathSegment(baseURI);
        uriBuilder.addPathSegment("user/{userUid}/playlist/{playlistUid}");
        this.pathParams = new Hashtable();
        // Hashtable forbids null values, so a null id of either kind throws NullPointerException
        // during construction.
        pathParams.put("userUid",_userUid);
        pathParams.put("playlistUid",_playlistUid);
    }

    public final RESTOperation deletePlaylist(boolean parseFlag, Object
            transferHandler, RESTCallback notifyHandler, String contentType, String
            accept) {
        Vector queryParams = new Vector();
        Vector headerVector = new Vector();
        // queryParams receives nothing in this method, so qparams is null here.
        KeyValuePair[] qparams = null;
        if ( queryParams.size() > 0 ) {
            qparams = new KeyValuePair[queryParams.size()];
            for ( int i =0; i< queryParams.size();i++){
                qparams[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        String uri = this.uriBuilder.buildUri(pathParams,null);
        // The token covers the DELETE method and the fully expanded URI, the same verb the
        // dispatcher call below uses.
        String authToken = httpUtils.getAuthorizationHeader("DELETE",uri,qparams,username,password);
        if ( authToken != null) {
            headerVector.addElement(new KeyValuePair("Authorization",
                    authToken));
        }

        // headerParams is null, not empty, when no token comes back.
        KeyValuePair[] headerParams = null;
        if ( headerVector.size() > 0 ) {
            headerParams = new KeyValuePair[headerVector.size()];
            for ( int i =0; i< headerVector.size();i++){
                headerParams[i] = (KeyValuePair) headerVector.elementAt(i);
            }
        }
        return this.dispatcher.newDeleteOperation(false, qparams,uri,headerParams,accept, contentType,
                transferHandler, notifyHandler);
    }


}
