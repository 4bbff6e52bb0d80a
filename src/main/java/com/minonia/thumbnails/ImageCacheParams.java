package com.minonia.thumbnails;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Settings of the thumbnail disk cache.
 */
class ImageCacheParams {
    File diskCacheDir;
    File initCacheDir;
    boolean diskCacheEnabled = true;
    long diskCacheSize = 10L * 1024 * 1024;
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    int compressQuality = 85;

    ImageCacheParams(File diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }
}
