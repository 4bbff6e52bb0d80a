package com.minonia.thumbnails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A byte buffer that is filled from a stream and read in place, with a scratch array for decoding.
 */
class ReusableByteArrayOutputStream extends ByteArrayOutputStream {

    private final byte[] tempStorage = new byte[16 * 1024];

    ReusableByteArrayOutputStream() {
        super(32 * 1024);
    }

    /**
     * Replaces the content with everything the stream holds.
     */
    void readFrom(InputStream in) throws IOException {
        reset();
        int read;
        while ((read = in.read(tempStorage)) != -1) {
            write(tempStorage, 0, read);
        }
    }

    /**
     * @return the internal array; only the first size() bytes are content
     */
    byte[] getBuffer() {
        return buf;
    }

    byte[] getTempStorage() {
        return tempStorage;
    }
}
