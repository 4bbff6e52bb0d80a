/*
 * Answers a ping with a body of zero bytes whose length the client picks through the length
 * parameter; the body is passed through encryptInput and buffered. The callback is notified only
 * when the length is valid.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

public class GetPing extends ResponseHandler {
    public GetPing(ILogging l, IConfiguration c, IServerCallback s, String token, Encryption e, Map<String, String> headers, Map<String, String> parameters) {
        super(l, c, s, token, e, headers, parameters);
    }

    @Override
    public final HttpEngine.Response respond() {
        logger.info("getPing requested");
        if (this.parameters.containsKey("length")) {
            int length = Integer.parseInt(this.parameters.get("length"));
            // Accepts 1 to 1073741824 inclusive. Zero, negatives, larger values and a missing
            // parameter all fall through to the 400 below.
            if (!(length <= 0 || length > 1073741824)) {
                this.callback.ping();
                return createStreamResponse(HttpStatus.OK, "", new BufferedInputStream(encryptInput(zeroStream(length))));
            }
        }
        return badRequest("length must be between 1 and " + 1073741824);
    }

    /**
     * Produces exactly length zero bytes without allocating them, tracking what is left in
     * remaining.
     */
    private static InputStream zeroStream(final long length) {
        return new InputStream() {
            private long remaining = length;

            @Override
            public int read() {
                if (remaining <= 0) return -1;
                remaining--;
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // A zero-length request returns 0 even at end of stream. Otherwise, with len 8192
                // and 100 remaining, the call fills 100 zeros and returns 100, and the next call
                // returns -1.
                if (len == 0) return 0;
                if (remaining <= 0) return -1;
                int n = (int) Math.min(len, remaining);
                Arrays.fill(b, off, off + n, (byte) 0);
                remaining -= n;
                return n;
            }

            @Override
            public int available() {
                return (int) Math.min(remaining, Integer.MAX_VALUE);
            }
        };
    }
}
