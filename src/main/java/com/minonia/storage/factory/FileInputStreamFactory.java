package com.minonia.storage.factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Opens files for reading.
 */
public class FileInputStreamFactory {

    @Inject
    public FileInputStreamFactory() {
    }

    public FileInputStream create(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public FileInputStream create(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
