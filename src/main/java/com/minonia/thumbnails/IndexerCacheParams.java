package com.minonia.thumbnails;

import java.io.File;

/**
 * Settings of the path index disk cache.
 */
class IndexerCacheParams {
    File diskCacheDir;
    File initCacheDir;
    boolean diskCacheEnabled = true;
    long diskCacheSize = 1024L * 1024;

    IndexerCacheParams(File diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }
}
