package com.minonia.p2p.handlers.server;

import com.minonia.p2p.utilities.RangeParser;

/** A request for a byte range of one item's content. */
public class ChunkedRequest {
    private final RangeParser.Range range;
    private final String id;

    public ChunkedRequest(RangeParser.Range range, String id) {
        this.range = range;
        this.id = id;
    }

    public final RangeParser.Range getRange() {
        return range;
    }

    public final String getId() {
        return id;
    }
}
