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
    String description;
    String[] memberUids, linkUids, tagUids;
    Date createdDate;
    Object payload;
    LCCCallback callback;
    DVExtOperationFactory factory;

    /**
     * Copies the fields into a new PlaylistDefinition and sends it with createPlaylist.
     */
    @Override
    public final RESTOperation createOperation() {

        PlaylistDefinition playlistDefinition = new PlaylistDefinition();
        playlistDefinition.setName(name);
        playlistDefinition.setType(description);

        // Each non-null array is appended in order to the definition's own list. A null array
        // leaves that list untouched, but a null element inside an array is still added.
        if (memberUids != null) {
            Vector mails = playlistDefinition.getEmails();
            for (int i = 0; i < memberUids.length; i++) {
                mails.addElement(memberUids[i]);
            }
        }
        if (linkUids != null) {
            Vector msisdns = playlistDefinition.getMsisdns();
            for (int i = 0; i < linkUids.length; i++) {
                msisdns.addElement(linkUids[i]);
            }
        }
        if (tagUids != null) {
            Vector paths = playlistDefinition.getRepositoryPaths();
            for (int i = 0; i < tagUids.length; i++) {
                paths.addElement(tagUids[i]);
            }

        }
        // createdDate is stored as the expiration date, even when it is null.
        playlistDefinition.setExpirationDate(createdDate);

        return (new com.bridato.lcc.dv.ext.user.useruid.Playlist
                (factory.dispatcher, factory.httpUtils, factory.configuration
                        .getStringValue("defaultServer"), null, null, factory.getUserUid()
                )).createPlaylist(false, payload, new
                DVExtOperationFactory$DVExtRESTCallback(factory, callback),
                factory.getSessionId(), playlistDefinition,
                DVExtOperationFactory.getContentType());

    }
}
