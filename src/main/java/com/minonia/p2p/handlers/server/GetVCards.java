/*
 * Handles vCard requests by calling the callback's getVCards, then always replying 204 with the
 * text Not found, whatever that call returns.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.util.Map;

public class GetVCards extends ResponseHandler {
    public GetVCards(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        // Passes null parameters, so this handler must not read this.parameters.
        super(l, c, s, token, e, headers, null);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getVCards requested");
        this.callback.getVCards();
        return createResponse(HttpStatus.NO_CONTENT, "", "Not found");
    }
}
