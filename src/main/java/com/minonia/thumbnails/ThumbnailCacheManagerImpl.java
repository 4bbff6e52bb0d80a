package com.minonia.thumbnails;

import android.content.res.Resources;

import com.minonia.util.Log;

import java.util.Set;
import java.util.Stack;

/**
 * Data component that is responsible for handling lower level thumbnail
 * requests.
 *
 * @see ThumbnailCacheManager
 */
public class ThumbnailCacheManagerImpl implements ThumbnailCacheManager {
    Log log;
    Resources resources;
    ThumbnailDownloadManager downloadManager;
    BitmapCache bitmapCache;
    ThumbnailRetryHash retryHash;
    LocalThumbnailsFactory localLoader;
    NetworkStatusProvider networkStatus;
    FileIndexer fileIndex;
    Stack<String> swapQueue;
    boolean stopped;
    PictureHelper pictureHelper;

    int previewWidth;
    int previewHeight;

    /**
     * Returns a temp buffer for loading bitmap. The caller hands it back with
     * <em>bufferPool.release()</em> as soon as it's done with the data
     */
    final byte[] acquireBuffer() {
        // Acquisition is serialized on the pool object. An empty pool yields null, and a fresh
        // BufferSize array is then allocated instead.
        synchronized (bufferPool) {
            byte[] result = bufferPool.acquire(log);
            if (result == null) {
                log.d(TAG, "getInTempStorage, allocate new buffer");
                result = new byte[BufferSize];
            }
            return result;
        }
    }

    ObjectPoolFactory<byte[]> bufferPool;

    static String cacheDirectory;
    static FileContentMapper pathMapper;

    Set<ThumbnailCacheManagerImpl$LoadRequest> pendingRequests;

    /**
     * the size of the temporary bitmap buffer
     */
    static final int BufferSize = 1024 * 16;

    static final String TAG = "ThumbnailCacheManagerImpl";

    /**
     * Returns the part of the path after the last dot, or an empty string if
     * there is none.
     */
    public static String getFileExtension(String path) {
        if (path != null) {
            // The last dot anywhere in the path counts: "a/b.c.jpg" gives "jpg", "img." gives "",
            // and "dir.x/file" gives "x/file".
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                dotIndex++;
                return path.substring(dotIndex, path.length());
            }
        }
        // A null path and a path with no dot both give "".
        return "";
    }
}
