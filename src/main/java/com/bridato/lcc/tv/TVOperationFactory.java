/*
 * Entry point for the TV session operations. Each put method creates a fresh operation, fills it
 * with this factory, a session id, the state to send, an owner and the callback, runs it at once
 * and returns it. While building their requests, the operations read restDispatcher, httpUtils and
 * getDefaultServer from this factory. The per-call session id goes into the URL path, while this
 * factory's sessionId is passed to the dispatcher.
 */
package com.bridato.lcc.tv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.tv.model.DisplayState;
import com.bridato.lcc.tv.model.PlaybackState;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

public class TVOperationFactory {
	/**
	 * The first entry is sent as the accepted content type, and error responses are matched
	 * against it to decide whether their body is parsed into Errors.
	 */
	static final String[] contentTypes = new String[] {"application/vnd.bridato.tv-1.0+json"};

	public final String getSessionId() {
		return sessionId;
	}

	static String getContentType() {
		return contentTypes[0];
	}

    private Configuration configuration;

    RESTDispatcher restDispatcher;
    HttpUtils httpUtils;

    private String sessionId;

    /**
     * configuration gives "defaultServer", the base URL of the session service; httpUtils holds the
     * caller's access token.
     */
    public TVOperationFactory(RESTDispatcher restDispatcher, HttpUtils httpUtils, Configuration configuration, String sessionId) {
        this.restDispatcher = restDispatcher;
        this.httpUtils = httpUtils;
        this.configuration = configuration;
        this.sessionId = sessionId;
    }

    /** Shows displayState on the session's screen (PUT sessions/{sessionId}/display). */
    public final LCCOperation putDisplayState(String sessionId, DisplayState displayState, Object owner, LCCCallback callback) {
        TVOperationFactory$3 op = new TVOperationFactory$3();
        op.factory = this;
        op.sessionId = sessionId;
        op.displayState = displayState;
        op.owner = owner;
        // The subclass declares its own callback field, which hides the one in TVLCCOperation that
        // run's catch block uses. Both must hold callback, or a failure while building the request
        // would find a null callback.
        op.callback = callback;
        ((TVOperationFactory$TVLCCOperation) op).callback = callback;
        // run is called here, before the caller receives the operation.
        op.run();
        return op;
    }

    /** Pauses or resumes the session's playback (PUT sessions/{sessionId}/playback). */
    public final LCCOperation putPlaybackState(String sessionId, PlaybackState playbackState, Object owner, LCCCallback callback) {
        TVOperationFactory$4 op = new TVOperationFactory$4();
        op.factory = this;
        op.sessionId = sessionId;
        op.playbackState = playbackState;
        op.owner = owner;
        // As with putDisplayState, both the subclass's callback and the hidden TVLCCOperation
        // field must be set, so that errors during run reach callback.
        op.callback = callback;
        ((TVOperationFactory$TVLCCOperation) op).callback = callback;
        // The operation is built and run before it is returned.
        op.run();
        return op;
    }

    /**
     * Each operation looks up "defaultServer" here when it builds its URL, and uses it as the
     * first path segment.
     */
    final String getDefaultServer() {
        return configuration.getStringValue("defaultServer");
    }
}
