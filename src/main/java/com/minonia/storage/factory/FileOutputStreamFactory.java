package com.minonia.storage.factory;

import com.minonia.storage.io.FileOutputStream;
import com.minonia.storage.io.StreamOutputCollection;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Opens files for writing; each stream is listed in the StreamOutputCollection while it is open.
 */
public class FileOutputStreamFactory {

    private final StreamOutputCollection streamOutputCollection;

    @Inject
    public FileOutputStreamFactory(StreamOutputCollection streamOutputCollection) {
        this.streamOutputCollection = streamOutputCollection;
    }

    public FileOutputStream create(File file) throws FileNotFoundException {
        return new FileOutputStream(file, false, streamOutputCollection);
    }

    public FileOutputStream create(File file, boolean append) throws FileNotFoundException {
        return new FileOutputStream(file, append, streamOutputCollection);
    }
}
