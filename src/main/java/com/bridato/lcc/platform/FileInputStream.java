package com.bridato.lcc.platform;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A local file opened for reading by a FileStreamFactory.
 */
public class FileInputStream extends FilterInputStream {
    public FileInputStream(InputStream in) {
        super(in);
    }
}
