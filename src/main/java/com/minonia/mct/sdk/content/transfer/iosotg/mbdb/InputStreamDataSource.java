package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads the manifest bytes from a stream. */
public class InputStreamDataSource extends DataSource {

    private final BufferedInputStream stream;

    public InputStreamDataSource(InputStream stream) {
        this.stream = new BufferedInputStream(stream);
    }

    @Override
    public final boolean hasMore() throws IOException {
        stream.mark(1);
        int next = stream.read();
        stream.reset();
        return next != -1;
    }

    @Override
    protected final int readRawByte() throws IOException {
        int b = stream.read();
        if (b == -1) {
            throw new EOFException("end of manifest");
        }
        return b;
    }
}
