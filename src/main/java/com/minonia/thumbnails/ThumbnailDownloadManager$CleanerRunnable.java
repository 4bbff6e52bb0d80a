package com.minonia.thumbnails;

/**
 * Drops the downloads waiting in the low priority queue.
 */
class ThumbnailDownloadManager$CleanerRunnable implements Runnable {

    final ThumbnailDownloadManager manager;

    ThumbnailDownloadManager$CleanerRunnable(ThumbnailDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager.lowPriorityTasks) {
            manager.lowPriorityTasks.clear();
        }
    }
}
