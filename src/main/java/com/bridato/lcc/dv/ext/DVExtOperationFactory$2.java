/*
 * Builds the REST request that reads one page of a playlist's entries. createOperation turns the
 * optional start and count into strings, with null staying null. It then calls getEntries on a
 * resource bound to the default server, the user uid and playlistUid, passing the session id, the
 * filter and a wrapped callback.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * LCCOperation to get the entries of a playlist.
 */
class DVExtOperationFactory$2 extends DVExtOperationFactory$DVExtLCCOperation {
    Integer start;
    Integer count;
    String playlistUid;
    Object payload;
    /**
     * Hides the base class's callback. The factory sets both fields, and this one is the one
     * wrapped for the REST reply.
     */
    LCCCallback callback;
    String filter;
    DVExtOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {
        String firstParam;
        if (start == null) {
            firstParam = null;
        } else {
            firstParam = String.valueOf(start.intValue());
        }

        String secondParam;
        if (count == null) {
            secondParam = null;
        } else {
            secondParam = String.valueOf(count.intValue());
        }
        return (new com.bridato.lcc.dv.ext.user.useruid.playlist.playlistuid.List
                (factory.dispatcher, factory.httpUtils,
                        factory.configuration.getStringValue("defaultServer"), null, null, factory
                        .getUserUid(), playlistUid)).getEntries(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), filter, firstParam,
                secondParam, null, DVExtOperationFactory.getContentType());
    }
}
