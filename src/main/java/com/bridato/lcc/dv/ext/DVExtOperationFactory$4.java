/*
 * Builds the REST request that creates a playlist. createOperation copies the name, type, address
 * and path arrays and the expiration date into a new PlaylistDefinition. It sends that definition
 * through createPlaylist on the user's Playlist resource, with the session id and a wrapped
 * callback.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.ext.model.PlaylistDefinition;
import com.bridato.rest.RESTOperation;

import java.util.Date;
import java.util.Vector;

/**
 * LCCOperation to create a new playlist.
 */
class DVExtOperationFactory$4 extends DVExtOperationFactory$DVExtLCCOperation {
    String name;
    String type;
    String[] emails, msisdns, paths;
    Date expirationDate;
    Object payload;
    LCCCallback callback;
    DVExtOperationFactory factory;

    @Override
    public final RESTOperation createOperation() {

        // A new definition is built on every createOperation call, so the body always reflects the
        // fields as they are at run time.
        PlaylistDefinition playlistDefinition = new PlaylistDefinition();
        playlistDefinition.setName(name);
        playlistDefinition.setType(type);

        // Each array is optional: null adds nothing, and a non-null array is appended element by
        // element in its own order. For example, {"a","b"} adds "a" and then "b" to the Vector
        // returned by getEmails.
        if (emails != null) {
            Vector mails = playlistDefinition.getEmails();
            for (int i = 0; i < emails.length; i++) {
                mails.addElement(emails[i]);
            }
        }
        if (msisdns != null) {
            Vector msisdnList = playlistDefinition.getMsisdns();
            for (int i = 0; i < msisdns.length; i++) {
                msisdnList.addElement(msisdns[i]);
            }
        }
        if (paths != null) {
            Vector pathList = playlistDefinition.getRepositoryPaths();
            for (int i = 0; i < paths.length; i++) {
                pathList.addElement(paths[i]);
            }

        }
        // expirationDate is stored even when it is null.
        playlistDefinition.setExpirationDate(expirationDate);

        return (new com.bridato.lcc.dv.ext.user.useruid.Playlist
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid()
                )).createPlaylist(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), playlistDefinition,
                DVExtOperationFactory.getContentType());

    }
}
