package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * LCCOperation to update a playlist.
 */
class DVExtOperationFactory$3 extends DVExtOperationFactory$DVExtLCCOperation {
    Integer revision;
    String playlistUid;
    Object payload;
    LCCCallback callback;
    String[] addedUids, removedUids, movedUids, orderedUids;
    String title, comment;
    DVExtOperationFactory factory;

    /**
     * Only revision needs converting; the UID arrays, title and comment are passed as given, nulls
     * included.
     */
    @Override
    public final RESTOperation createOperation() {
        String thirdParam;
        if (revision == null) {
            thirdParam = null;
        } else {
            // A revision of 7 is sent as "7"; a null revision is passed as null.
            thirdParam = String.valueOf(revision.intValue());
        }
        return (new com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid.SimpleUpdate
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid(), playlistUid
                )).updatePlaylist(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), null, addedUids, removedUids,
                movedUids, orderedUids, thirdParam, title, comment,
                DVExtOperationFactory.getContentType());
    }
}
