/*
 * Serves messages as a JSON stream selected by the required message-type header. When a
 * content-range header is present, it must parse through RangeParser, and the callback's
 * getAllMessages stream is used instead of the typed one. respond stores the chosen stream in a
 * field, and buildResponse then turns that field into a 204 or an encrypted 200.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.RangeParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

public class GetMessages extends ResponseHandler {
    /**
     * Assigned by respond on every path that reaches buildResponse, which then reads it.
     */
    private InputStream stream = null;

    public GetMessages(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        super(l, c, s, token, e, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getMessages requested");
        String messageType = this.headers.get("message-type");
        if (messageType == null) {
            return badRequest("A message-type must be supplied");
        }
        logger.info("Header type is" + messageType);
        try {
            if (this.headers.containsKey("content-range")) {
                // An unparsable range is refused with 416 before any messages are fetched. A null
                // all-messages stream is also answered with 416 rather than 204.
                if (RangeParser.parse(this.headers.get("content-range")) == null) {
                    return createResponse(HttpStatus.RANGE_NOT_SATISFIABLE, "", HttpStatus.RANGE_NOT_SATISFIABLE.getDescription());
                }
                this.stream = this.callback.getAllMessages();
                if (this.stream == null) {
                    return createResponse(HttpStatus.RANGE_NOT_SATISFIABLE, "", HttpStatus.RANGE_NOT_SATISFIABLE.getDescription());
                }
                return buildResponse();
            }
            this.stream = this.callback.getMessages(messageType);
            return buildResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return internalError();
        }
    }

    private HttpEngine.Response buildResponse() {
        if (this.stream == null) {
            return createResponse(HttpStatus.NO_CONTENT, "", HttpStatus.NO_CONTENT.getDescription());
        }
        // The stream goes through encryptInput and a DataInputStream, without the buffering that
        // wrapStream adds.
        return createStreamResponse(HttpStatus.OK, "application/json", new DataInputStream(encryptInput(this.stream)));
    }
}
