package com.minonia.p2p.callbacks;

import java.io.InputStream;

/** Raw content the server hands out: a stream and its type. */
public class RawContentResult {
    private final String type;
    private final InputStream stream;

    public RawContentResult(String type, InputStream stream) {
        this.type = type;
        this.stream = stream;
    }

    public final String getType() {
        return type;
    }

    public final InputStream getStream() {
        return stream;
    }
}
