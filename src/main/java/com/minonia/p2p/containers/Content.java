package com.minonia.p2p.containers;

import java.io.InputStream;

/** A piece of content the server hands out, such as an item's thumbnail. */
public class Content {
    private final String mimeType;
    private final InputStream stream;

    public Content(String mimeType, InputStream stream) {
        this.mimeType = mimeType;
        this.stream = stream;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final InputStream getStream() {
        return stream;
    }
}
