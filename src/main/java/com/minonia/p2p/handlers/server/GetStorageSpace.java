/*
 * Logs each storage-space request and answers every one with the generic 500 Internal server error
 * response, without consulting the callback, headers or parameters.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;

import java.util.Map;

public class GetStorageSpace extends ResponseHandler {
    public GetStorageSpace(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        super(l, c, s, token, e, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getStorageSpace requested");
        return internalError();
    }
}
