package com.minonia.storage.factory;

import java.io.File;

import javax.inject.Inject;

/**
 * Makes File objects, so that tests can hand in their own.
 */
public class FileFactory {

    @Inject
    public FileFactory() {
    }

    public File create(String path) {
        return new File(path);
    }

    public File createFile(String path) {
        return create(path);
    }

    public File newFile(String path) {
        return create(path);
    }

    public File newFile(File parent, String child) {
        return new File(parent, child);
    }

    public File newChildFile(File parent, String child) {
        return new File(parent, child);
    }
}
