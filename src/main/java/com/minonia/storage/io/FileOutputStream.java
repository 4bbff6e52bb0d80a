package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FileOutputStream listed in a StreamOutputCollection until it is closed.
 */
public class FileOutputStream extends java.io.FileOutputStream {

    private final StreamOutputCollection collection;

    public FileOutputStream(File file, boolean append, StreamOutputCollection collection) throws FileNotFoundException {
        super(file, append);
        this.collection = collection;
        if (collection != null) {
            collection.addStream(this);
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
