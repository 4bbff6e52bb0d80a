/*
 * Returns the attachments stream supplied by the server callback as an octet-stream body,
 * encrypted and buffered by wrapStream. A null stream is answered with 204, and any exception with
 * a generic 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.InputStream;
import java.util.Map;

public class GetMessageAttachments extends ResponseHandler {
    public GetMessageAttachments(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        super(l, c, s, token, e, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getMessageAttachments requested");
        try {
            InputStream stream = this.callback.getMessagesAttachments();
            // No stream from the callback yields a 204 whose text is the status's own description.
            if (stream == null) {
                return createResponse(HttpStatus.NO_CONTENT, "", HttpStatus.NO_CONTENT.getDescription());
            }
            return createStreamResponse(HttpStatus.OK, "application/octet-stream", wrapStream(stream));
        } catch (Exception e) {
            return internalError();
        }
    }
}
