/*
 * Preloads bitmaps in the background: until the owner stops, it pops keys from swapQueue, maps
 * each one through pathMapper and asks the bitmap cache to preload it, then sleeps on the queue's
 * monitor until notified. Exceptions are logged and the loop carries on.
 */
package com.minonia.thumbnails;

class ThumbnailCacheManagerImpl$ThumbnailSwapThread extends Thread {
    ThumbnailCacheManagerImpl owner;

    public void run() {
        while (! owner.stopped) {
            try {
                while (owner.swapQueue.size()>0) { 
                    String key = owner.swapQueue.pop();
                    String cacheKey = ThumbnailCacheManagerImpl.pathMapper.getKey(key);
                    owner.bitmapCache.preload(cacheKey);
                }

                synchronized (owner.swapQueue) {
                    try {
                        owner.swapQueue.wait();
                    } catch (InterruptedException e) { 
                    }
                }
            }
            catch(Exception ex) {
                owner.log.e(ThumbnailCacheManagerImpl.TAG,"run.exc: %s", ex.getMessage());
            }
        }
    }
}
