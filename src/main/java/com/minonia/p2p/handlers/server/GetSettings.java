/*
 * Returns the callback's settings as indented JSON, passed through encryptInput and wrapped in a
 * DataInputStream. No settings gives 204, and any failure, including JSON conversion, gives 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

public class GetSettings extends ResponseHandler {
    public GetSettings(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
    }

    @Override
    public final HttpEngine.Response respond() {
        try {
            logger.info("getSettings requested");
            Settings settings = this.callback.getSettings();
            if (settings != null) {
                // The JSON is serialised with an indent of one space and the platform default
                // charset. Unlike wrapStream, no BufferedInputStream is added here.
                return createStreamResponse(HttpStatus.OK, "application/json", new DataInputStream(encryptInput(new ByteArrayInputStream(settings.toJson().toString(1).getBytes()))));
            }
            return createResponse(HttpStatus.NO_CONTENT, "", "No settings available");
        } catch (Exception e) {
            return internalError();
        }
    }
}
