package com.minonia.p2p.callbacks;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** The contact cards file the server sends and how many cards it holds. */
public class GetContactsInfo {
    private final int count;
    private final int skipped;
    private final String path;

    public GetContactsInfo(int count, int skipped, String path) {
        this.count = count;
        this.skipped = skipped;
        this.path = path;
    }

    public final int getCount() {
        return count;
    }

    public final int getSkipped() {
        return skipped;
    }

    public final InputStream getStream() throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
