package com.minonia.storage.factory;

import android.os.StatFs;

/**
 * Makes StatFs objects for a path.
 */
public class StatFsFactory {

    public StatFs create(String path) {
        return new StatFs(path);
    }
}
