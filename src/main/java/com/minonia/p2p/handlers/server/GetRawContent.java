/*
 * Handles raw-content requests by requiring a type parameter, invoking the callback's
 * getRawContent and then replying 204 whatever the callback returns.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

public class GetRawContent extends ResponseHandler {
    public GetRawContent(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
    }

    @Override
    public final HttpEngine.Response respond() {
        if (!this.parameters.containsKey("type")) {
            return badRequest("A type must be specified as a parameter");
        }
        try {
            this.parameters.get("type");
            this.callback.getRawContent();
            // The callback's result does not affect the reply; only an exception from it changes
            // the answer, to a 500.
            return createResponse(HttpStatus.NO_CONTENT, "", HttpStatus.NO_CONTENT.getDescription());
        } catch (Exception e) {
            return internalError();
        }
    }
}
