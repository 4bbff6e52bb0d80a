package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.minonia.containers.DescriptionItem;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * One download run on the executor. It always returns its params, even on early exit or error, so
 * the future completes normally.
 */
class ThumbnailDownloadManager$2 implements Callable<ThumbnailDownloadManager$ThumbnailDownloadParams> {

  private static final String TAG = "ThumbnailDownloadManager";

  NetworkImageResourceLoader loader;
  private int targetHeight, targetWidth;

  ThumbnailDownloadManager$2(final ThumbnailDownloadManager downloadManager,
      final ThumbnailDownloadManager$ThumbnailDownloadParams thumbnaildownloadparams) {
    manager = downloadManager;
    params = thumbnaildownloadparams;
  }

  @Override
  public ThumbnailDownloadManager$ThumbnailDownloadParams call() throws Exception {
    return this.execute();
  }

  private ThumbnailDownloadManager$ThumbnailDownloadParams execute() {
    final long start = System.currentTimeMillis();

    // deal with the case where more than 1 same tasks are trying
    // to execute using same item key and timestamp: wait for the running one first.
    synchronized (manager.activeParams) {
      // An equal params object is already being processed. Wait until its finally block calls
      // notifyAll.
      if (manager.activeParams.contains(params)) {
        try {
          manager.activeParams.wait();
        } catch (InterruptedException e) {
          // Reached when the future is canceled while waiting. Return at once without downloading.
          manager.activeParams.remove(params);
          manager.log.debug(TAG, "interrupted: %s", e);
          return params;
        }
      }
      manager.activeParams.add(params);
    }

    boolean loadResponseCalled = false;

    try {
      final ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest = params.getLoadRequest();
      if (loadRequest == null) {
        manager.log.debug(TAG, "loadRequest is null, ignore!");
        // Early returns still run the finally block, so activeParams is released and queue
        // refilling still happens.
        return params;
      }

      final String requestKey = loadRequest.getCacheKey();
      if (TextUtils.isEmpty(requestKey)) {
        manager.log.debug(TAG, "already recycled, ignore!");
        return params;
      }
      // at this point, we are sure we are not in another thread
      // that's using the same key and time stamp.

      // check if thumbnail already in cache.
      final BitmapDrawable drawable =
          manager.bitmapCache.getDrawable(requestKey, loadRequest.enabled, 0f);
      Bitmap data = drawable == null ? null : drawable.getBitmap();
      // A missing or recycled cached bitmap both force a fresh load.
      boolean contentExpired = data == null || data.isRecycled();
      // a recycled bitmap can't be returned, so download again.
      if (contentExpired)  {
        // get the cloud thumbnail from the server.
        if (loadRequest.isAborted()) {
          data = loadThumbnailFromItem(manager.downloader.getDescriptionItem(), loadRequest);
        } else if (loadRequest.getExtra("share_playlist_key") != null) {
          data = loadThumbnailFromItem(manager.downloader.getSharedPlaylistItem(), loadRequest);
        } else {
          loader =
              new NetworkImageResourceLoader(manager.cachingConfig, manager.downloader, manager.log,
                  (BitmapRecyclar) manager.bitmapCache);
          data = loader.loadBitmap(params.url, params.width, params.height, params.maxWidth, params.maxHeight);
          // the loader may have changed the target size after evaluating
          // the original thumbnail and the size.
          loadRequest.targetWidth = loader.getImageWidth();
          loadRequest.targetHeight = loader.getImageHeight();
          updateTargetSize(loadRequest);
        }
        if (loadRequest != null && data != null) {
          // in case the config doesn't inflate the bitmap.
          if (targetHeight != data.getHeight() || targetWidth != data.getWidth()) {
            // Resizes to the bounds computed by updateTargetSize whenever the loaded bitmap
            // differs in either dimension.
            data = Bitmap.createScaledBitmap(data, targetWidth, targetHeight, true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              // make an immutable copy of the scaled bitmap.
              data = data.copy(data.getConfig(), false);
            }
          }
          if (data != null) {
            manager.log.debug(TAG, "bitmap {w: %d, h: %d}, mutable: %b", data.getWidth(), data.getHeight(), data
                                                                                                             .isMutable());
            // ask the cache manager to update cache.
            manager.bitmapCache.cacheBitmap(requestKey, data, loadRequest.getTimestamp(), loadRequest.enabled);
          }
        }
      } else {
        manager.log.debug(TAG, "thumbnail already in cache.");
      }
      loadResponseCalled = fireOnLoadResponse(data, loadRequest, loadResponseCalled);

    } catch (Throwable e) {
      // Catches every Throwable, including Errors. The failure is logged, and the task still
      // returns params.
      final ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest = params.getLoadRequest();
      e.printStackTrace();
      if (params.getLoadRequest() != null) {
        loadRequest.getListener();
      }
      manager.log.warn(TAG, "error handling request %s, e: %s", params.url, e);
    } finally {

      // allow other same tasks using same item key and timestamp to pass.
      synchronized (manager.activeParams) {
        // Must run on every exit path. Otherwise duplicate tasks waiting in execute would block
        // forever.
        manager.activeParams.remove(params);
        manager.activeParams.notifyAll();
      }

      final int remainingMax = manager.removeFinishedTasks();
      // move low priority tasks to the high priority queue once it has room.
      if (remainingMax <= 3 && manager.lowPriorityTasks.size() != 0) {
        manager.log.debug(TAG, "low P task: %d", manager.lowPriorityTasks.size());
        if (!manager.executor.isShutdown()) {
          synchronized (manager.lowPriorityTasks) {
            // Sorted newest first, so index 0 is always the newest waiting request.
            Collections.sort(manager.lowPriorityTasks, new ThumbnailDownloadManager$ThumbnailDownloadParamsComparator());
            int insert = 0;
            // At most maxTasks - remainingMax are promoted. For example, maxTasks 8 and 2
            // remaining allows up to 6. The counter i only bounds the loop; each pass takes index
            // 0.
            for (int i = manager.lowPriorityTasks.size() - 1; (i >= 0) && (insert < (manager.maxTasks - remainingMax));
                i--, insert++) {
              final ThumbnailDownloadManager$ThumbnailDownloadParams newestParams = manager.lowPriorityTasks.get(0);
              final ThumbnailDownloadManager$TaskAndParamWrapper wrapper =
                  new ThumbnailDownloadManager$TaskAndParamWrapper(manager, (byte) 0);
              wrapper.future = manager.executor.submit(manager.createTask(newestParams));
              wrapper.params = newestParams;
              // Removed only after submission, so a submit that throws leaves the params queued.
              manager.lowPriorityTasks.remove(0);
              synchronized (manager.highPriorityTasks) {
                manager.highPriorityTasks.add(wrapper);
                // Stops as soon as the high priority list is full again.
                if (manager.highPriorityTasks.size() >= manager.maxTasks) {
                  manager.log.debug(TAG, "already reach max, leave now");
                  break;
                }
              }
            }
          }
        } else {
          manager.log.e(TAG, "download already been shut down");
        }
      }

    }
    manager.log.debug(
        TAG, "call: %s ends, took: %dms. loadResponseCalled: %b",
        ThumbnailDownloadManager.getItemPath(params.url), ((System.currentTimeMillis() - start)),
        loadResponseCalled
    );
    return params;
  }

  /**
   * Loads the thumbnail described by the given item and updates the target size from it.
   */
  private Bitmap loadThumbnailFromItem(
      DescriptionItem item, ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest) throws ThumbnailModelException {
    loadRequest.setTargetSize(
        item.getThumbnailWidth(), item.getThumbnailHeight());
    updateTargetSize(loadRequest);
    loader = new NetworkImageResourceLoader(
        manager.cachingConfig, manager.downloader, manager.log, (BitmapRecyclar) manager.bitmapCache);
    final Bitmap bitmap = loader.loadBitmap(
        item.getThumbnailUrl(), item.getThumbnailWidth(), item.getThumbnailHeight(), -1, -1
    );
    loadRequest.targetWidth = loader.getImageWidth();
    loadRequest.targetHeight = loader.getImageHeight();
    updateTargetSize(loadRequest);
    return bitmap;
  }

  /**
   * Hands the loaded data, as its cached drawable, to the load request's listener.
   *
   * @param data
   * @param loadRequest
   * @param loadResponseCalled
   *
   * @return whether a listener was given the loaded data.
   */
  private boolean fireOnLoadResponse(
      final Bitmap data, final ThumbnailCacheManagerImpl$CloudLoadRequest loadRequest, boolean loadResponseCalled) {
    if (data != null) {
      if (loadRequest != null) {
        if (loadRequest.getListener() != null) {
          final ThumbnailCacheManager$OnLoadResponseListener listener = loadRequest.getListener();
          if (listener != null) {
            loadResponseCalled = true;
            listener.onLoaded(loadRequest, manager.bitmapCache.getDrawable(loadRequest.getCacheKey(), loadRequest.enabled, 0f));
          } else {
            manager.log.e(TAG, "l: %s", listener);
          }
        } else {
          manager.log.e(TAG, "loadRequest.listener is null");
        }
      }
    } else {
      manager.log.e(TAG, "data is null");
    }
    return loadResponseCalled;
  }

  /**
   * Sets targetWidth and targetHeight so they never exceed the requested bound on the longer side.
   */
  private void updateTargetSize(ThumbnailCacheManagerImpl$LoadRequest loadRequest) {
    if (loadRequest.width == loadRequest.height) {
      // Square request: use the longer loaded side, capped at the request size. For a request of
      // 100x100 and a target of 120x80, the result is 100x100.
      final int fallbackSize = (loadRequest.targetWidth >= loadRequest.targetHeight) ? loadRequest.targetWidth :
                                   loadRequest.targetHeight;
      // don't accept a size that's bigger than preferred size.
      targetHeight = targetWidth = fallbackSize > loadRequest.width ? loadRequest.width : fallbackSize;
    } else {
      // determine which size is bigger. and calculate the size from it.
      final int[] eDimen = new int[] { loadRequest.targetWidth, loadRequest.targetHeight };
      // Non-square request: shrink the longer side to its bound and keep the aspect ratio,
      // truncating. For a request of 200x100 and a target of 400x300, width becomes 200 and height
      // 200*300/400 = 150.
      if (loadRequest.targetWidth >= loadRequest.targetHeight) {
        if (loadRequest.targetWidth > loadRequest.width) {
          eDimen[0] = loadRequest.width;
          eDimen[1] = (int) (eDimen[0] * ((double) loadRequest.targetHeight / loadRequest.targetWidth));
        }
      } else {
        if (loadRequest.targetHeight > loadRequest.height) {
          eDimen[1] = loadRequest.height;
          eDimen[0] = (int) (eDimen[1] * ((double) loadRequest.targetWidth / loadRequest.targetHeight));
        }
      }
      manager.log.debug(
          TAG, "original {w: %d, h: %d}, e {w: %d, h: %d}, new {w: %d, h: %d}", loadRequest.targetWidth,
          loadRequest.targetHeight, loadRequest.width, loadRequest.height, eDimen[0], eDimen[1]
      );
      targetWidth = eDimen[0];
      targetHeight = eDimen[1];
    }
  }

  final ThumbnailDownloadManager manager;
  final ThumbnailDownloadManager$ThumbnailDownloadParams params;
}
