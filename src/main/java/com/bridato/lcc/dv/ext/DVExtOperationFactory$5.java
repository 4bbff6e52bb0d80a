/*
 * Builds the REST request that deletes one playlist, identified by playlistUid under the user's
 * uid on the default server.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * LCCOperation to delete a playlist.
 */

class DVExtOperationFactory$5 extends DVExtOperationFactory$DVExtLCCOperation {
    String playlistUid;
    Object payload;
    LCCCallback callback;
    DVExtOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {
        // Unlike the other operations here, the reply goes through DVExtRESTDeleteCallback rather
        // than DVExtRESTCallback.
        return (new com.bridato.lcc.dv.ext.user.useruid.playlist.PlaylistUid
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid(), playlistUid
                )).deletePlaylist(false, payload, new
                DVExtOperationFactory$DVExtRESTDeleteCallback(factory, callback),
                factory.getSessionId(), DVExtOperationFactory.getContentType());
    }
}
