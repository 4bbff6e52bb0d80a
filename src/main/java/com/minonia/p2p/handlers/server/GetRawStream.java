/*
 * Answers raw-stream requests with a 204 carrying the text no content, taking no input from
 * headers, parameters or the callback.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

public class GetRawStream extends ResponseHandler {
    public GetRawStream(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
    }

    @Override
    public final HttpEngine.Response respond() {
        try {
            // The try only matters if building the response throws, in which case a generic 500 is
            // sent.
            return createResponse(HttpStatus.NO_CONTENT, "", "no content");
        } catch (Exception e) {
            return internalError();
        }
    }
}
