/*
 * Runs thumbnail download tasks on a fixed pool of maxTasks threads and keeps the number of live
 * submissions near that limit. download submits a task built by createTask and records its future
 * in highPriorityTasks, then trimQueue drops finished futures. If more than maxTasks remain,
 * trimQueue cancels the one with the smallest timestamp and parks its params in the bounded
 * lowPriorityTasks list for a retry. Each finishing task calls removeFinishedTasks and moves
 * parked params back into the pool when few remain. Both lists are guarded by synchronizing on the
 * list itself, and tasks use activeParams to run equal params one at a time.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.os.Handler;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

class ThumbnailDownloadManager {

  private static final String TAG = "ThumbnailDownloadManager";

  /**
   * Sizes the thread pool, and is the count of high priority entries above which trimQueue cancels
   * one.
   */
  int maxTasks;
  /**
   * Capacity of lowPriorityTasks; when it is full, the queued params with the smallest timestamp
   * are replaced.
   */
  private int maxLowPriorityTasks;
  ThumbnailCachingConfig cachingConfig;
  Handler handler;
  Log log;
  ThumbnailCacheManager$Downloader downloader;
  BitmapCache bitmapCache;
  ArrayList<ThumbnailDownloadManager$TaskAndParamWrapper> highPriorityTasks;
  ArrayList<ThumbnailDownloadManager$ThumbnailDownloadParams> lowPriorityTasks;
  ExecutorService executor;
  /**
   * A HashSet, so params that are equal by equals share one slot; a task that finds its params
   * here waits on this set until the running one finishes.
   */
  Set<ThumbnailDownloadManager$ThumbnailDownloadParams> activeParams;
  ThumbnailDownloadManager$CleanerRunnable cleaner;

  ThumbnailDownloadManager(Log log, ThumbnailCachingConfig cachingConfig, ThumbnailCacheManager$Downloader downloader,
      BitmapCache bitmapCache, int maxTasks, int maxLowPriorityTasks) {
    this.log = log;
    this.cachingConfig = cachingConfig;
    this.downloader = downloader;
    this.bitmapCache = bitmapCache;
    this.maxTasks = maxTasks;
    this.maxLowPriorityTasks = maxLowPriorityTasks;
    this.highPriorityTasks = new ArrayList<ThumbnailDownloadManager$TaskAndParamWrapper>();
    this.lowPriorityTasks = new ArrayList<ThumbnailDownloadManager$ThumbnailDownloadParams>();
    this.activeParams = new java.util.HashSet<ThumbnailDownloadManager$ThumbnailDownloadParams>();
    // Submissions beyond maxTasks wait inside the executor's own queue, which is how
    // highPriorityTasks can grow past maxTasks and trigger trimming.
    this.executor = java.util.concurrent.Executors.newFixedThreadPool(maxTasks);
    this.cleaner = new ThumbnailDownloadManager$CleanerRunnable(this);
  }

  final void shutdown() {
    // run() is called directly, so the cleaner runs on the calling thread and finishes before
    // shutdownNow interrupts running tasks.
    cleaner.run();
    executor.shutdownNow();
  }

  /**
   * Always returns null; a loaded bitmap reaches the request's listener from inside the task.
   * After shutdown nothing is submitted, but trimQueue still runs.
   */
  public final Bitmap download(ThumbnailDownloadManager$ThumbnailDownloadParams params) {
    if (!executor.isShutdown()) {

      synchronized (highPriorityTasks) {
        final ThumbnailDownloadManager$TaskAndParamWrapper wrapper =
            new ThumbnailDownloadManager$TaskAndParamWrapper(this, (byte) 0);
        wrapper.future = executor.submit(createTask(params));
        wrapper.params = params;
        highPriorityTasks.add(wrapper);
      }
    } else {
      log.e(TAG, "download already been shut down");
    }
    trimQueue();
    return null;
  }

  /** Removes finished tasks and, when there are too many, cancels the oldest submitted one. */
  private boolean trimQueue() {
    synchronized (highPriorityTasks) {
      for (int i = 0; i < highPriorityTasks.size(); i++) {
        final ThumbnailDownloadManager$TaskAndParamWrapper wrapper = highPriorityTasks.get(i);
        if (wrapper != null
            && wrapper.future != null
            && wrapper.future.isDone()) {
          // Stepping the index back makes the loop examine the element that shifted into slot i;
          // without it, two adjacent done entries would leave the second one in place.
          highPriorityTasks.remove(i --);
        }
      }
      // trim queue.
      highPriorityTasks.trimToSize();
    }
    if (highPriorityTasks.size() > maxTasks) {
      // too many tasks, time to find some to sacrifice.
      ThumbnailDownloadManager$TaskAndParamWrapper oldestWrapper = null;
      synchronized (highPriorityTasks) {
        long earliest = Long.MAX_VALUE;
        for (ThumbnailDownloadManager$TaskAndParamWrapper wrapper : highPriorityTasks) {
          // Wrappers already marked cancelRequested are skipped, so a repeated call picks the next
          // oldest; on equal timestamps the first one in list order wins.
          if (earliest > wrapper.params.timestamp && !wrapper.cancelRequested) {
            earliest = wrapper.params.timestamp;
            oldestWrapper = wrapper;
          }
        }
        if (oldestWrapper != null) {
          oldestWrapper.cancelRequested = true;
        }
      }
      if (oldestWrapper != null && oldestWrapper.future != null && oldestWrapper.params != null) {
        // Passing true interrupts a running task; a task blocked waiting on activeParams then
        // returns early. cancel returns false if the future is already done or cancelled.
        boolean canceled = oldestWrapper.future.cancel(true);
        if (canceled) {
          // only a request that has been canceled has the chance to be added to low priority
          // queue to retry later.
          synchronized (lowPriorityTasks) {
            if (lowPriorityTasks.size() < maxLowPriorityTasks) {
              // we also don't allow duplicates in queue.
              final int indexOf = lowPriorityTasks.indexOf(oldestWrapper.params);
              // indexOf compares with equals, so params equal to one already parked replace it
              // rather than adding a second copy.
              if (indexOf == -1) {
                lowPriorityTasks.add(oldestWrapper.params);
              } else if (indexOf >= 0) {
                // replace the already existing one with the new one.
                final ThumbnailDownloadManager$ThumbnailDownloadParams replaced =
                    lowPriorityTasks.set(indexOf, oldestWrapper.params);
                log.debug(TAG, "lPR {max: %d, curr: %d}, replacing same, prev: %d, new: %d",
                    maxLowPriorityTasks, lowPriorityTasks.size(),
                    replaced.timestamp, oldestWrapper.params.timestamp);
              }
            } else {
              // single out the oldest one in queue and replace it with new task.
              long earliest = Long.MAX_VALUE;
              ThumbnailDownloadManager$ThumbnailDownloadParams earliestParams = null;
              for (ThumbnailDownloadManager$ThumbnailDownloadParams item : lowPriorityTasks) {
                if (earliest > item.timestamp) {
                  earliest = item.timestamp;
                  earliestParams = item;
                }
              }
              if (earliestParams != null) {
                lowPriorityTasks.remove(earliestParams);
                lowPriorityTasks.add(oldestWrapper.params);
                log.debug(TAG, "lPR {max: %d, curr: %d}, replacing oldest, oldest: %d, new: %d",
                        maxLowPriorityTasks, lowPriorityTasks.size(),
                        earliestParams.timestamp, oldestWrapper.params.timestamp);
              } else {
                // Reached only when the queue is empty yet not below capacity, that is when
                // maxLowPriorityTasks is zero or less; the cancelled params are then dropped.
                log.e(TAG, "discarded, lPR {max: %d, curr: %d}, task: %s",
                        maxLowPriorityTasks, lowPriorityTasks.size(), getItemPath(oldestWrapper.params.url));
              }
            }
          }
          log.debug(TAG, "task: %s, canceled: %b, add to low P queue.", oldestWrapper.future, canceled);
        } else {
          log.e(TAG, "task: %s, can't canceled, done: %b", oldestWrapper.future,
              oldestWrapper.future.isDone());
        }
        // True only when a task was actually cancelled, whether or not its params were kept for a
        // retry.
        return canceled;
      } else {
        log.e(TAG, "Can't find oldest submitted task");
      }
    }
    return false;
  }

  final int removeFinishedTasks() {
    synchronized (highPriorityTasks) {
      // check again to trim finished items
      for (int i = 0; i < highPriorityTasks.size(); i++) {
        final ThumbnailDownloadManager$TaskAndParamWrapper wrapper = highPriorityTasks.get(i);
        if (wrapper != null
            && wrapper.future != null
            && wrapper.future.isDone()) {
          highPriorityTasks.remove(i --);
        }
      }
      // trim queue.
      highPriorityTasks.trimToSize();
      log.debug(TAG, "remaining high P task: %d, low P task: %d",
          highPriorityTasks.size(),
          lowPriorityTasks.size());
      // The task calls this when it finishes and promotes parked params when the result is 3 or
      // less.
      return highPriorityTasks.size();
    }
  }

  final Callable<ThumbnailDownloadManager$ThumbnailDownloadParams> createTask(
      final ThumbnailDownloadManager$ThumbnailDownloadParams params) {
    return new ThumbnailDownloadManager$2(this, params);
  }

  /** Returns the text between "path=" and the following '&' in the given url, or null. */
  static String getItemPath(String url) {
    if (url != null) {
      int start = url.indexOf("path=");
      if (start >= 0) {
        final int end = url.indexOf('&', start);
        start += 5;
        // Example: "a?path=x/y&b=1" gives start 2, end 10, start 7 after the skip, and returns
        // "x/y". If no '&' follows, or the value is empty as in "path=&", null is returned.
        if (end > start) {
          return url.substring(start, end);
        }
      }
    }
    return null;
  }
}
