package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * FileInputStream listed in a StreamInputCollection until it is closed.
 */
public class CustomFileInputStream extends java.io.FileInputStream {

    private final StreamInputCollection collection;

    public CustomFileInputStream(File file, StreamInputCollection collection) throws FileNotFoundException {
        super(file);
        this.collection = collection;
        if (collection != null) {
            collection.streams.add(new WeakReference<java.io.InputStream>(this));
        }
    }

    @Override
    public void close() throws IOException {
        if (collection != null) {
            collection.removeStream(this);
        }
        super.close();
    }
}
