/*
 * Entry point for the playlist calls of the DV service. Each public method fills a new operation
 * object with its arguments and a reference back to this factory, and start runs it at once. When
 * run() calls createOperation, the operation reads the dispatcher, HTTP helper, configuration,
 * user uid and session id from this factory, so every operation shares that factory's values. Any
 * Throwable raised while building or running the request goes to the callback's onError instead of
 * to the caller.
 */
package com.bridato.lcc.dv.ext;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

import java.util.Date;

public class DVExtOperationFactory {
    /**
     * Package-private so that the operation classes can read these three directly when they build
     * a request.
     */
    RESTDispatcher dispatcher;
    Configuration configuration;
    HttpUtils httpUtils;

    /**
     * Fixed at construction: every request carries this session id and is built for this user uid.
     */
    private String sessionId;
    private String userUid;

    /**
     * configuration gives "defaultServer", the base URL of the DV service; httpUtils holds the
     * caller's access token.
     */
    public DVExtOperationFactory(RESTDispatcher dispatcher, HttpUtils httpUtils, Configuration configuration,
            String userUid, String sessionId) {
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.configuration = configuration;
        this.userUid = userUid;
        this.sessionId = sessionId;
    }

    /**
     * Sets the base class's callback, the one run() reports errors to, and then runs the operation
     * on the caller's thread before returning it. By the time it returns, the REST operation's
     * run() has already been called or the error has already been reported.
     */
    private static LCCOperation start(DVExtOperationFactory$DVExtLCCOperation op, LCCCallback callback) {
        op.callback = callback;
        op.run();
        return op;
    }

    /** Lists the user's playlists (GET user/{uid}/playlist). */
    public final LCCOperation getPlaylists(String filter, Integer start, Integer count, Boolean ascending, Boolean withLinks,
            Object payload, LCCCallback callback) {
        DVExtOperationFactory$1 op = new DVExtOperationFactory$1();
        op.factory = this;
        op.filter = filter;
        op.start = start;
        op.count = count;
        op.ascending = ascending;
        op.withLinks = withLinks;
        op.payload = payload;
        // Sets the subclass's own callback field, which hides the base one. start sets the base
        // field, so both assignments are needed.
        op.callback = callback;
        // start here is the static helper. The Integer parameter of the same name does not clash,
        // because Java looks up method names separately from variables.
        return start(op, callback);
    }

    /** Lists the entries of a playlist (GET user/{uid}/playlist/{playlistUid}/list). */
    public final LCCOperation getPlaylistEntries(String playlistUid, String filter, Integer start, Integer count,
            Object payload, LCCCallback callback) {
        DVExtOperationFactory$2 op = new DVExtOperationFactory$2();
        op.factory = this;
        op.playlistUid = playlistUid;
        op.filter = filter;
        op.start = start;
        op.count = count;
        op.payload = payload;
        op.callback = callback;
        return start(op, callback);
    }

    /** Creates a playlist shared with the given emails, phone numbers and repository paths. */
    public final LCCOperation createPlaylist(String name, String type, String[] emails, String[] msisdns, String[] paths,
            Date expirationDate, Object payload, LCCCallback callback) {
        DVExtOperationFactory$4 op = new DVExtOperationFactory$4();
        op.factory = this;
        op.name = name;
        op.type = type;
        op.emails = emails;
        op.msisdns = msisdns;
        op.paths = paths;
        op.expirationDate = expirationDate;
        op.payload = payload;
        op.callback = callback;
        return start(op, callback);
    }

    /**
     * Updates who a playlist is shared with (POST user/{uid}/playlist/{playlistUid}/simpleUpdate);
     * expirationDays, when set, renews it.
     */
    public final LCCOperation updatePlaylistSharing(String playlistUid, String[] addEmails, String[] removeEmails,
            String[] addMsisdns, String[] removeMsisdns, Integer expirationDays, String subject, String message,
            Object payload, LCCCallback callback) {
        DVExtOperationFactory$3 op = new DVExtOperationFactory$3();
        op.factory = this;
        op.playlistUid = playlistUid;
        op.addEmails = addEmails;
        op.removeEmails = removeEmails;
        op.addMsisdns = addMsisdns;
        op.removeMsisdns = removeMsisdns;
        op.expirationDays = expirationDays;
        op.subject = subject;
        op.message = message;
        op.payload = payload;
        op.callback = callback;
        return start(op, callback);
    }

    /** Deletes a playlist (DELETE user/{uid}/playlist/{playlistUid}). */
    public final LCCOperation deletePlaylist(String playlistUid, Object payload, LCCCallback callback) {
        DVExtOperationFactory$5 op = new DVExtOperationFactory$5();
        op.factory = this;
        op.playlistUid = playlistUid;
        op.payload = payload;
        op.callback = callback;
        return start(op, callback);
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getUserUid() {
        return userUid;
    }

    /**
     * Every operation sends this same media type.
     */
    static String getContentType() {
        return "application/vnd.bridato.dv-1.6+xml";
    }

}
