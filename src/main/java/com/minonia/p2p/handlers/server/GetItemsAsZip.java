/*
 * Streams the items named in the comma-separated ids parameter as one body built by
 * ItemContainerStream, encrypted and buffered through wrapStream. A missing ids parameter is a
 * 400, and a failure while building the stream becomes a 500 carrying the exception message.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.io.ItemContainerStream;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetItemsAsZip extends ResponseHandler {
    public GetItemsAsZip(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("GetItemsAsZip requested");
        try {
            // Parse paramenters
            List<String> ids = null;
            if (parameters.containsKey("ids")) {
                // split drops trailing empty strings, so a,b, gives [a, b]. An empty value,
                // however, gives one empty id and passes the check below.
                ids = Arrays.asList(parameters.get("ids").split(","));
            }

            if (ids == null || ids.isEmpty()) {
                return badRequest("ids must be specified");
            }

            // Building the stream may throw IOException or JSONException; both are answered with
            // the exception message as the 500 body.
            ItemContainerStream stream = new ItemContainerStream(ids, this.callback);

            return createStreamResponse(HttpStatus.OK, "", wrapStream(stream));
        } catch (IOException e) {
            return createResponse(HttpStatus.INTERNAL_ERROR, "", e.getMessage());
        } catch (JSONException e2) {
            return createResponse(HttpStatus.INTERNAL_ERROR, "", e2.getMessage());
        }
    }
}
