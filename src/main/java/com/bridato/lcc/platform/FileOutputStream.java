package com.bridato.lcc.platform;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A local file opened for writing by a FileStreamFactory.
 */
public class FileOutputStream extends FilterOutputStream {
    public FileOutputStream(OutputStream out) {
        super(out);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
