package com.minonia.storage.factory;

import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.io.StreamInputCollection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens files for reading; each stream is listed in the StreamInputCollection while it is open.
 */
public class CustomFileInputStreamFactory {

    private final StreamInputCollection streamInputCollection;

    public CustomFileInputStreamFactory(StreamInputCollection streamInputCollection) {
        this.streamInputCollection = streamInputCollection;
    }

    public CustomFileInputStream create(File file) throws FileNotFoundException {
        return new CustomFileInputStream(file, streamInputCollection);
    }
}
