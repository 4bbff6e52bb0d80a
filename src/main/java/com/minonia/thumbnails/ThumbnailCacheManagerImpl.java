/*
 * Builds and owns the thumbnail pipeline: the constructor wires a bitmap cache, a file index,
 * local and cloud loaders, a two-thread executor and a daemon preload thread under one cache
 * directory. loadLocalThumbnail turns a uri into a request and runs it through a Retriever on the
 * executor; the retriever reads these package fields directly and coordinates through
 * pendingRequests and the pooled byte buffers from acquireBuffer. stop ends the preload thread,
 * interrupts running tasks and shuts down the download manager.
 */
package com.minonia.thumbnails;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
    /**
     * The swap thread pops keys newest first, since a Stack pops from the top, and it only wakes
     * when something notifies on this object's monitor.
     */
    Stack<String> swapQueue;
    /**
     * Checked by the swap thread at the top of each loop; stop sets it.
     */
    boolean stopped;
    PictureHelper pictureHelper;

    int previewWidth;
    int previewHeight;
    ExecutorService executor;
    int thumbnailSize;

    /**
     * @param cacheDir      folder of the disk caches and preview files
     * @param thumbnailSize side of the square thumbnails
     * @param downloader    fetches cloud thumbnails for the download manager
     */
    public ThumbnailCacheManagerImpl(Log log, Context context, Storage storage, File cacheDir, int thumbnailSize,
            int previewWidth, int previewHeight, ThumbnailCacheManager$Downloader downloader) {
        this.log = log;
        this.resources = context.getResources();
        this.thumbnailSize = thumbnailSize;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.pictureHelper = new PictureHelper(log);
        this.localLoader = new LocalThumbnailsFactory(log, context, storage, pictureHelper,
                new ThumbnailConfigHelper(thumbnailSize, thumbnailSize));
        // Thumbnails are cached under cacheDir/thumbs and values are indexed under cacheDir/index;
        // preview files from cloneThumbnail go directly into cacheDir.
        this.bitmapCache = new BasicBitmapCache(log, resources, new ImageCacheParams(new File(cacheDir, "thumbs")), 64, thumbnailSize);
        this.fileIndex = new FileIndexerCache(log, new IndexerCacheParams(new File(cacheDir, "index")));
        this.retryHash = new ThumbnailRetryHash();
        this.networkStatus = new NetworkStatusProvider(context);
        this.downloadManager = new ThumbnailDownloadManager(log, new ThumbnailCachingConfig(thumbnailSize, thumbnailSize),
                downloader, bitmapCache, 4, 16);
        this.swapQueue = new Stack<String>();
        this.pendingRequests = new HashSet<ThumbnailCacheManagerImpl$LoadRequest>();
        this.bufferPool = new ObjectPoolFactory<byte[]>("TCM");
        // Two worker threads, so at most two retrievers run at once.
        this.executor = Executors.newFixedThreadPool(2);
        // cacheDirectory and pathMapper are static, so constructing another manager replaces them
        // for every instance and for the swap thread; the trailing slash lets file names be
        // appended directly.
        cacheDirectory = cacheDir.getAbsolutePath() + "/";
        pathMapper = new FileContentMapper();
        // As a daemon, the swap thread does not keep the process alive; it runs until stop sets
        // the flag.
        ThumbnailCacheManagerImpl$ThumbnailSwapThread swapThread = new ThumbnailCacheManagerImpl$ThumbnailSwapThread();
        swapThread.owner = this;
        swapThread.setDaemon(true);
        swapThread.start();
    }

    /**
     * The orientation travels in altKey and mediaId in type; width and height are both
     * thumbnailSize, so loadThumbnail stretches any other cached size into a square.
     */
    @Override
    public Future<BitmapDrawable> loadLocalThumbnail(String uri, long mediaId, String orientation,
            final ThumbnailCacheManager$OnLoadResponseListener listener) {
        final ThumbnailCacheManagerImpl$LocalLoadRequest request = new ThumbnailCacheManagerImpl$LocalLoadRequest();
        request.requestId = uri;
        request.cacheKey = pathMapper.getKey(uri);
        request.altKey = orientation;
        request.type = mediaId;
        request.isLocal = true;
        request.width = request.height = thumbnailSize;
        request.timestamp = System.currentTimeMillis();
        // The request holds the listener weakly, but the Callable below captures it strongly, so
        // the listener stays reachable until the task finishes.
        request.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
        final ThumbnailCacheManagerImpl$Retriever retriever = new ThumbnailCacheManagerImpl$Retriever();
        retriever.manager = this;
        retriever.request = request;
        return executor.submit(new Callable<BitmapDrawable>() {
            @Override
            public BitmapDrawable call() throws Exception {
                retriever.call();
                // The future's value is read again from the cache after the retriever finishes,
                // with enabled true and scale 0, or is null when the request failed.
                BitmapDrawable drawable = request.failed ? null : bitmapCache.getDrawable(request.cacheKey, true, 0f);
                // the retriever hands a thumbnail to the listener; a failure is told here
                if (listener != null && drawable == null) {
                    listener.onLoadFailed(request, new ThumbnailModelException("no thumbnail for " + request.requestId));
                }
                return drawable;
            }
        });
    }

    @Override
    public void stop() {
        // stopped is set before the notify so the woken swap thread sees it and leaves its loop;
        // shutdownNow interrupts any retriever waiting in runRequest.
        stopped = true;
        synchronized (swapQueue) {
            swapQueue.notifyAll();
        }
        executor.shutdownNow();
        downloadManager.shutdown();
    }

    /**
     * Returns a temp buffer for loading bitmap. The caller hands it back with
     * <em>bufferPool.release()</em> as soon as it's done with the data
     */
    final byte[] acquireBuffer() {
        // A buffer comes from the pool when one is free, otherwise a new one of BufferSize (16384
        // bytes) is allocated; the pool's monitor serializes acquisition across executor threads.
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

    /**
     * Requests being processed right now, compared by requestId; every access in Retriever holds
     * this set's monitor, which is also the one waiting retrievers sleep on.
     */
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
        // For example, photo.png gives png, photo. gives an empty string, and a null path or one
        // with no dot also gives an empty string.
        if (path != null) {
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                dotIndex++;
                return path.substring(dotIndex, path.length());
            }
        }
        return "";
    }
}
