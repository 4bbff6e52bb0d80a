package com.bridato.lcc.platform;

import java.io.IOException;

/**
 * Opens local files by path.
 */
public interface FileStreamFactory {
    FileInputStream openInputStream(String path) throws IOException;

    /** append: write after the bytes already in the file (a resumed download). */
    FileOutputStream openOutputStream(String path, boolean append) throws IOException;

    long fileSize(String path) throws IOException;
}
