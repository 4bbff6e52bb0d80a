package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * LCCOperation to update a playlist.
 */
class DVExtOperationFactory$3 extends DVExtOperationFactory$DVExtLCCOperation {
    Integer expirationDays;
    String playlistUid;
    Object payload;
    LCCCallback callback;
    String[] addEmails, removeEmails, addMsisdns, removeMsisdns;
    String subject, message;
    DVExtOperationFactory factory;

    /**
     * Only expirationDays needs converting; the address arrays, subject and message are passed as
     * given, nulls included.
     */
    @Override
    public final RESTOperation createOperation() {
        String expiration;
        if (expirationDays == null) {
            expiration = null;
        } else {
            // 7 days are sent as "7"; a null expirationDays is passed as null.
            expiration = String.valueOf(expirationDays.intValue());
        }
        return (new com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid.SimpleUpdate
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid(), playlistUid
                )).updatePlaylist(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), null, addEmails, removeEmails,
                addMsisdns, removeMsisdns, expiration, subject, message,
                DVExtOperationFactory.getContentType());
    }
}
