/*
 * Looks up source information for the request headers through the callback and returns it as JSON,
 * encrypted and buffered by wrapStream. A null result is a 404, and a serialisation error is a
 * 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.json.JSONException;

public class GetSourceInfo extends ResponseHandler {
    public GetSourceInfo(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers) {
        super(l, c, s, token, e, headers);
    }

    @Override
    public final HttpEngine.Response respond() {
        HttpEngine.Response response;
        logger.info("GetSourceInfo requested");
        // The whole header map is passed on; only the callback interprets it.
        SourceInfo info = this.callback.getSourceInfo(this.headers);
        if (info == null) {
            return createResponse(HttpStatus.NOT_FOUND, "", "Not found");
        }
        try {
            return createStreamResponse(HttpStatus.OK, "application/json", wrapStream(new ByteArrayInputStream(info.asJson().toString(1).getBytes())));
        } catch (JSONException e1) {
            e1.printStackTrace();
            response = internalError();
        }
        return response;
    }
}
