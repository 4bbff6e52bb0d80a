package com.minonia.thumbnails;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream whose source can be replaced, so one buffer serves many decodes.
 */
class BufferedBitmapInputStream extends BufferedInputStream {

    BufferedBitmapInputStream(InputStream in, int size) {
        super(in, size);
    }

    void setStream(InputStream stream) {
        this.in = stream;
    }

    /**
     * Forgets the buffered bytes of the previous source.
     */
    void rewind() {
        this.pos = 0;
        this.count = 0;
        this.markpos = -1;
    }

    void setSource(InputStream stream) {
        setStream(stream);
    }

    void resetBuffer() {
        rewind();
    }
}
