/*
 * Builds the REST request that lists the user's playlists. The factory fills these fields, and
 * then the inherited run() calls createOperation. That method turns each optional number or flag
 * into a string, or leaves it null. It passes them, with the filter, the session id and a wrapped
 * callback, to getPlaylists on a resource built from the factory's dispatcher, HTTP helper,
 * "defaultServer" setting and user uid.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * LCCOperation to get a list of playlist objects.
 */
class DVExtOperationFactory$1 extends DVExtOperationFactory$DVExtLCCOperation {
    Integer start;
    Integer count;
    Boolean ascending;
    Boolean withLinks;
    Object payload;
    /**
     * Hides the base class's callback field. This field is the one wrapped for the REST reply,
     * while the base field receives errors from run().
     */
    LCCCallback callback;
    String filter;
    DVExtOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {
        String firstParam;
        // A null start is passed on as null, not as the string "null"; the other three values are
        // handled the same way.
        if (start == null) {
            firstParam = null;
        } else {
            // For example, start 20 becomes "20"; ascending and withLinks become "true" or "false"
            // by the same valueOf call.
            firstParam = String.valueOf(start.intValue());
        }

        String secondParam;
        if (count == null) {
            secondParam = null;
        } else {
            secondParam = String.valueOf(count.intValue());
        }

        String thirdParam;
        if (ascending == null) {
            thirdParam = null;
        } else {
            thirdParam = String.valueOf(ascending.booleanValue());
        }

        String fourthParam;
        if (withLinks == null) {
            fourthParam = null;
        } else {
            fourthParam = String.valueOf(withLinks.booleanValue());
        }

        return (new com.bridato.lcc.dv.ext.user.useruid.Playlist
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid()
                )).getPlaylists(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), filter, firstParam,
                secondParam, thirdParam, fourthParam, null,
                DVExtOperationFactory.getContentType());
    }
}
