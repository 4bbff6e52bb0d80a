package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The client's Platform on the device: local files by absolute path, and java.security digests.
 */
public class AndroidPlatform implements Platform, FileStreamFactory {

    public FileStreamFactory getFileStreamFactory() {
        return this;
    }

    public MessageDigest getMessageDigest(String algorithm) {
        return new MessageDigest(algorithm);
    }

    public FileInputStream openInputStream(String path) throws IOException {
        return new FileInputStream(new java.io.FileInputStream(path));
    }

    public FileOutputStream openOutputStream(String path, boolean append) throws IOException {
        return new FileOutputStream(new java.io.FileOutputStream(path, append));
    }

    public long fileSize(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return file.length();
    }
}
