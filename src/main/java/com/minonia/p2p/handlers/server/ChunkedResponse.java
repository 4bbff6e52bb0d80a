package com.minonia.p2p.handlers.server;

import java.io.InputStream;

/** A byte range of an item's content as the application supplies it. */
public class ChunkedResponse {
    private final InputStream stream;
    private final long start;
    private final long end;

    public ChunkedResponse(InputStream stream, long start, long end) {
        this.stream = stream;
        this.start = start;
        this.end = end;
    }

    public final InputStream getStream() {
        return stream;
    }

    public final long getStart() {
        return start;
    }

    public final long getEnd() {
        return end;
    }
}
