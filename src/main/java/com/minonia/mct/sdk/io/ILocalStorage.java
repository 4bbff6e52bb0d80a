package com.minonia.mct.sdk.io;

/**
 * The local folder that transferred files are written to.
 */
public interface ILocalStorage {
    /** The local path for a path on the source phone. */
    String getLocalPath(String remotePath);
}
