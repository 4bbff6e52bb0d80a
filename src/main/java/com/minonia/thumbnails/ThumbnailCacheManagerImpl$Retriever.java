/*
 * Runs one thumbnail request on an executor thread. call waits while an equal request (same
 * requestId) is in the shared pendingRequests set, claims the slot, then dispatches on the request
 * mode to loadThumbnail, cloneThumbnail or an inline value lookup in the file index, and finally
 * releases the slot and wakes the waiters. Results reach callers through listener callbacks and
 * the bitmap cache, not through the return value, which is always the request object itself. Cloud
 * requests leave early once a download is queued and go back to their pool when they fail. The
 * manager field supplies the caches, loaders, buffer pool and lock, and must be set before call.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Handles a single load request; requests with the same key are processed
 * one after the other.
 */
/* package */class ThumbnailCacheManagerImpl$Retriever implements Callable<ThumbnailCacheManagerImpl$LoadRequest> {

    /**
     * The request to process; its requestId must be non-null when call starts, because
     * pendingRequests hashes it.
     */
    ThumbnailCacheManagerImpl$LoadRequest request;

        ThumbnailCacheManagerImpl manager;
        
        /**
         * Delegates to runRequest so the retriever can be submitted as a Callable;
         * loadLocalThumbnail invokes it from its own task.
         */
        public ThumbnailCacheManagerImpl$LoadRequest call() throws Exception { 
            return runRequest();
        }
        
        private ThumbnailCacheManagerImpl$LoadRequest runRequest() {
             // Because requests are equal when their requestId matches, this loop runs work on one
             // id one after another: a second request for the same uri sleeps until the first
             // one's finally block calls notifyAll, then adds itself to the set.
             synchronized (manager.pendingRequests) {
                while (manager.pendingRequests.contains(request)) {
                    try {
                        manager.pendingRequests.wait();
                    } catch (InterruptedException e) { 
                        // On interruption, for example from executor.shutdownNow in stop, the
                        // request gives up without loading: the entry equal to it is dropped from
                        // the set, a cloud request goes back to its pool, and the request is
                        // returned as is.
                        manager.pendingRequests.remove(request);
                        if (request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest) {
                            ThumbnailCacheManagerImpl$CloudLoadRequest.recycle((ThumbnailCacheManagerImpl$CloudLoadRequest) request);
                        }
                        manager.log.d(ThumbnailCacheManagerImpl.TAG, "interrupted: %s", e); 
                        return request;
                    }
                }
                manager.pendingRequests.add(request);
            }
            
            ThumbnailCacheManagerImpl$LoadRequest result = null;
            try {
                // Any exception from these branches, including the RuntimeException loadThumbnail
                // throws for undecodable data, lands in the catch below.
                switch (request.getMode()) {
                    case CLOUD_GALLERY:
                    case LOCAL_GALLERY:
                        result = loadThumbnail();
                        break;
                    case CLONE:
                        result = cloneThumbnail();
                        break;
                    // Value requests read and write the file index directly instead of the bitmap
                    // cache; the path that is found or saved is what the listener receives.
                    case VALUE:
                        String valuePath = null;
                        String valueId = request.cacheKey;
                        ThumbnailCacheManagerImpl$ValueLoadRequest loadRequest = (ThumbnailCacheManagerImpl$ValueLoadRequest) request;
                        // SAVE stores value under cacheKey, and the saved value also becomes
                        // valuePath, so the listener is told success whenever value is non-null.
                        if (loadRequest.valueMode == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.SAVE) {
                            valuePath = ((ThumbnailCacheManagerImpl$ValueLoadRequest)request).value; 
                            manager.fileIndex.addValueToCache(valueId, valuePath);
                        }
                        else if (loadRequest.valueMode == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.GET){
                            if (loadRequest.valueType==ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.IMAGE) {
                                // For image values the lookup key is rebuilt from a prefix plus
                                // name and mapped through pathMapper, overwriting requestId and
                                // cacheKey; for example, name cat.jpg with PREVIEW_PATH_ONLY gives
                                // the requestId value_index_prefix:image:preview:cat.jpg.
                                if (loadRequest.checkType==ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType.PREVIEW_PATH_ONLY) {
                                    loadRequest.indexPrefix="value_index_prefix:image:preview:";
                                    loadRequest.requestId = loadRequest.indexPrefix+loadRequest.name;
                                    loadRequest.cacheKey=ThumbnailCacheManagerImpl.pathMapper.getKey(loadRequest.requestId);
                                    valuePath = manager.fileIndex.getValue(loadRequest.cacheKey);
                                }
                                else if  (loadRequest.checkType==ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType.LOCAL_PATH_ONLY) {
                                    loadRequest.indexPrefix="value_index_prefix:image:";
                                    loadRequest.requestId = loadRequest.indexPrefix+loadRequest.name;
                                    loadRequest.cacheKey=ThumbnailCacheManagerImpl.pathMapper.getKey(loadRequest.requestId);
                                    valuePath = manager.fileIndex.getValue(loadRequest.cacheKey);
                                }
                                else {
                                    // Any other check type tries the preview entry first and keeps
                                    // it only if the path is non-null and the file exists on disk.
                                    loadRequest.indexPrefix="value_index_prefix:image:preview:";
                                    loadRequest.requestId = loadRequest.indexPrefix+loadRequest.name;
                                    loadRequest.cacheKey=ThumbnailCacheManagerImpl.pathMapper.getKey(loadRequest.requestId);
                                    valuePath = manager.fileIndex.getValue(loadRequest.cacheKey);
                                    // no usable preview, fall back to the image path
                                    if (valuePath==null || !new File(valuePath).exists()) {
                                        loadRequest.indexPrefix="value_index_prefix:image:";
                                        loadRequest.requestId = loadRequest.indexPrefix+loadRequest.name;
                                        loadRequest.cacheKey=ThumbnailCacheManagerImpl.pathMapper.getKey(loadRequest.requestId);
                                        valuePath = manager.fileIndex.getValue(loadRequest.cacheKey);
                                    }
                                }
                            }
                            else {
                                // Non-image values are looked up by the cacheKey the caller set,
                                // with no prefix.
                                valuePath = manager.fileIndex.getValue(valueId);
                            }
                        }
                        else {
                            // Any mode other than SAVE or GET removes the entry; valuePath stays
                            // null, so a listener then receives onLoadFailed.
                            manager.fileIndex.removeValue(valueId);
                        }
                        // When a listener exists it gets exactly one callback; without one, the
                        // request is kept in result and returned.
                        if (valuePath!=null && request.getListener() != null) {
                             request.getListener().onValueLoaded(request, valuePath);
                        }
                        else if (request.getListener() != null) {
                             request.getListener().onLoadFailed(request, new ThumbnailModelException("operation failed"));
                        }
                        else {
                            manager.log.e(ThumbnailCacheManagerImpl.TAG, "load value, listener is null");
                            result=request;
                        }
                        break;
                }
            } catch (Throwable e) {
                // failed is set only when a listener exists; the flag later decides whether a
                // cloud request is recycled and whether loadLocalThumbnail returns a null
                // drawable.
                if (request.getListener() != null) {
                    request.failed = true;
                }
                manager.log.w(ThumbnailCacheManagerImpl.TAG, "error handling request %s, e: %s", request.requestId, e);
            }
            finally {
                synchronized (manager.pendingRequests) {
                    // A failed cloud request was already removed and recycled by loadThumbnail; its
                    // requestId is null now, and hashCode would throw.
                    if (request.requestId != null) {
                        manager.pendingRequests.remove(request);
                    }
                    // A failure recorded in the catch or in cloneThumbnail sends a cloud request
                    // back to its pool; failed is cleared first because recycle ignores requests
                    // still marked failed. Local and value requests keep the flag for the caller
                    // to read.
                    if (request.failed) { 
                        // return the resources if load failed
                        if (request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest) {
                            request.failed = false;
                            ThumbnailCacheManagerImpl$CloudLoadRequest.recycle(((ThumbnailCacheManagerImpl$CloudLoadRequest) request));
                        }
                    }

                    // Wakes every retriever blocked in the wait loop above so the next request for
                    // this id can go ahead.
                    manager.pendingRequests.notifyAll();
               }
            }
            
            // result is either null or the request, so the caller always gets the request object
            // back.
            return (result != null) ? result : request;
        }

        /**
         * Copies the bitmap cached under cacheKey to destKey, decoding it from the request's tag
         * when the cache misses; for local tags it also writes a scaled JPEG preview file into the
         * cache directory.
         */
        private ThumbnailCacheManagerImpl$LoadRequest cloneThumbnail() throws Throwable {
            
            String key = request.cacheKey;
            // A null drawable, or one whose bitmap is null or recycled, counts as a cache miss.
            BitmapDrawable bd = manager.bitmapCache.getDrawable(key, request.enabled, request.scale);
            Bitmap bitmap = (bd == null) ? null : bd.getBitmap();
            ThumbnailCacheManagerImpl$CloneLoadRequest cloneRequest = (ThumbnailCacheManagerImpl$CloneLoadRequest) request;
            ThumbnailCacheManager$ThumbnailRequestTag tag = null;
            
            // Without a ThumbnailRequestTag there is nothing to decode from, and the preview step
            // is skipped.
            if (cloneRequest.tag instanceof ThumbnailCacheManager$ThumbnailRequestTag) {
                tag = (ThumbnailCacheManager$ThumbnailRequestTag)cloneRequest.tag;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                // not in cache, try to load
                manager.log.d(ThumbnailCacheManagerImpl.TAG, "can't find in cache, try to load in local."); 
                if (tag != null) {
                    if (tag.isLocal) {
                        // The shared temp buffer is borrowed only for the decode and released
                        // right after it.
                        byte[] data = manager.acquireBuffer();
                        bitmap = manager.localLoader.createThumbnail(Uri.parse(tag.uri), tag.type, true,
                                 tag.orientation,data);
                        manager.bufferPool.release(data); 
                    }
                    else {
                    bitmap = manager.localLoader.createSquareThumbnail(tag.uri.toString());
                    }
                }
            }
            // Preview generation runs for local tags whether the thumbnail came from the cache or
            // was just decoded.
            if (tag!=null && tag.isLocal){
                if (!TextUtils.isEmpty(cloneRequest.sourcePath)){ // if original image has path
                    // The preview file name keeps the extension of the source path, and uses jpg
                    // when getFileExtension returns an empty string, for example for a path with
                    // no dot.
                    String ext = ThumbnailCacheManagerImpl.getFileExtension(cloneRequest.sourcePath);
                    if (TextUtils.isEmpty(ext)){ 
                        ext="jpg";
                    }
                    String previewImage = ThumbnailCacheManagerImpl.cacheDirectory + cloneRequest.destKey + "." + ext;
                    // An existing preview file is never regenerated.
                    if (new File(previewImage).exists() ) {
                        manager.log.d(ThumbnailCacheManagerImpl.TAG, "previewImage: %s already exists, ignore", previewImage); 
                    }
                    else { 
                        byte[] data = manager.acquireBuffer();
                        int size[] = manager.pictureHelper.getPictureSize(tag.path, data);
                        manager.bufferPool.release(data); 
                        // The preview is skipped when the picture fits inside the preview box in
                        // either orientation; with an 800x600 box, a 640x480 picture is skipped
                        // and a 1600x1200 one goes on.
                        if ((size[0]<manager.previewWidth  && size[1]<manager.previewHeight) 
                                || (size[0]<manager.previewHeight  && size[1]<manager.previewWidth)){
                            manager.log.d(ThumbnailCacheManagerImpl.TAG, "no need for create previewImage o{w: %d, h: %d}, v{w: %d, h: %d}", size[0], size[1], manager.previewWidth, manager.previewHeight);
                        }
                        else {
                            manager.log.d(ThumbnailCacheManagerImpl.TAG, "create previewImage: %s", previewImage);
                            Bitmap tempBitmap = manager.pictureHelper.createPictureFromPath(tag.path, manager.previewWidth, manager.previewHeight, false, false);
                            if (tempBitmap != null){ 
                                // A bitmap that is not exactly the preview size is rescaled:
                                // scaleL matches the long sides and scaleS the short sides, and
                                // the larger one wins unless it pushes a side past 2.2 times the
                                // preview size. With an 800x600 box, a 1000x200 bitmap gives
                                // scaleL 0.8 and scaleS 3; scale 3 makes the width 3000, above
                                // 1760, so 0.8 is used and the result is 800x160.
                                if (tempBitmap.getWidth()!=manager.previewWidth || tempBitmap.getHeight()!=manager.previewHeight) {
                                  float scale=1;
                                  int spec= Math.max(manager.previewWidth,manager.previewHeight);
                                  int tempSize= Math.max(tempBitmap.getWidth(),tempBitmap.getHeight());
                                  float scaleL=(float)spec/(float)tempSize;
                                  spec= Math.min(manager.previewWidth,manager.previewHeight);
                                  tempSize= Math.min(tempBitmap.getWidth(),tempBitmap.getHeight());
                                  float scaleS=(float)spec/(float)tempSize;
                                  manager.log.d(ThumbnailCacheManagerImpl.TAG, "scaleL: %.2f, scaleS: %.2f", scaleL, scaleS); 
                                  scale = Math.max(scaleL, scaleS);
                                  if ((tempBitmap.getWidth()*scale)>(manager.previewWidth*2.2F) || (tempBitmap.getHeight()*scale)>(manager.previewHeight*2.2F)) {
                                      manager.log.d(ThumbnailCacheManagerImpl.TAG, "return min");
                                      scale = Math.min(scaleL, scaleS);    
                                  }
                                  else {
                                      manager.log.d(ThumbnailCacheManagerImpl.TAG, "return max");
                                       
                                  }
                                  Matrix m = new Matrix();
                                  m.postScale(scale, scale);
                                  tempBitmap = Bitmap.createBitmap(tempBitmap,
                                          0,
                                          0,
                                          tempBitmap.getWidth(),
                                          tempBitmap.getHeight(),
                                          m,
                                          true); 
                                }
                                manager.log.d(ThumbnailCacheManagerImpl.TAG, "image to compressed: {w: %d, h: %d}", tempBitmap.getWidth(), tempBitmap.getHeight());
                                // The bitmap is written as JPEG at quality 90, and the stream is
                                // closed even if compress throws.
                                FileOutputStream out = new FileOutputStream( previewImage);
                                boolean ok;
                                try {
                                    ok=tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                }
                                finally {
                                    out.close();
                                }
                                if (!ok){
                                    manager.log.d(ThumbnailCacheManagerImpl.TAG, "save preview image: %s from %s failed", previewImage, cloneRequest.sourcePath);
                                }
                                else {
                                    // set image orientation
                                    ExifInterface exif = new ExifInterface(previewImage);
                                    // tag.orientation is parsed as degrees; an unparsable value
                                    // counts as 0, and only 0, 90, 180 and 270 set an EXIF
                                    // orientation before the attributes are saved.
                                    int o = 0;
                                    try {
                                        o=Integer.parseInt(tag.orientation);
                                    }
                                    catch(Exception nfe) {
                                        // bad number
                                    }
                                    manager.log.d(ThumbnailCacheManagerImpl.TAG, "saving orientation: %d", o);
                                    if (o==0) {
                                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL+"");
                                    }
                                    else if (o==90) {
                                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90+"");
                                    }
                                    else if (o==180) {
                                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_180+"");
                                    }
                                    else if (o==270) {
                                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_270+"");
                                    }
                                    exif.saveAttributes();
                                    // previewPath is set only after the JPEG and its EXIF data
                                    // have been written.
                                    cloneRequest.previewPath = previewImage;
                                }
                            }
                            else {
                                manager.log.d(ThumbnailCacheManagerImpl.TAG, "can't create temp bitmap: %s", cloneRequest.sourcePath);
                            }
                        }
                    }
                } 
                else {
                    manager.log.d(ThumbnailCacheManagerImpl.TAG, "key: %s has no local path", key);  
                }
            } 
            // A successful clone is cached under destKey with the request's timestamp; a missing
            // bitmap marks the request failed when a listener exists.
            if (bitmap == null) {
                manager.log.d(ThumbnailCacheManagerImpl.TAG, "Can't clone thumbnail");
                if (request.getListener() != null) {
                    request.failed = true;
                    new ThumbnailModelException("Can't clone thumbnail");
                }
            } else {
                manager.log.d(ThumbnailCacheManagerImpl.TAG, "clone thumbnail success!, descKey: %s", cloneRequest.destKey); 
                manager.bitmapCache.cacheBitmap(cloneRequest.destKey, bitmap, request.getTimestamp(), true);
                if (request.getListener() != null) {
                    request.getListener();
                }
            }
            // Always returns null, so runRequest hands back the request itself.
            return null;
        }

        /**
         * Hands the cached bitmap for cacheKey, or a local one it decodes and caches, to the listener.
         * For cloud requests it starts a download and returns the request at once.
         */
        private ThumbnailCacheManagerImpl$LoadRequest loadThumbnail() throws Throwable { 
              // hit the drawable cache manager and try to get the
                // resource if available
                String key = request.cacheKey;
                // The cache lookup uses the request's enabled flag and scale; a null drawable, or
                // a null or recycled bitmap, means a miss.
                BitmapDrawable bd = manager.bitmapCache.getDrawable(key, request.enabled, request.scale);
                Bitmap bitmap = (bd == null) ? null : bd.getBitmap();
                
                if (bitmap == null || bitmap.isRecycled()) {
                    manager.log.d(ThumbnailCacheManagerImpl.TAG, "not in cache, go for loading %s ", key);
                    
                    if (request.getMode() == ThumbnailCacheManagerImpl$ThumbnailRequestMode.LOCAL_GALLERY) {
                            // Local requests decode from the uri held in requestId; altKey carries
                            // the orientation string that loadLocalThumbnail stored there, and the
                            // borrowed buffer goes back to bufferPool after decoding.
                            if (((ThumbnailCacheManagerImpl$LocalLoadRequest) request).isLocal) { // local load
                                byte[] data = manager.acquireBuffer();
                                bitmap = manager.localLoader.createThumbnail(Uri.parse(request.requestId),
                                        ((ThumbnailCacheManagerImpl$LocalLoadRequest) request).type,
                                        ((ThumbnailCacheManagerImpl$LocalLoadRequest) request).isLocal,
                                        ((ThumbnailCacheManagerImpl$LocalLoadRequest) request).altKey,
                                        data);
                                manager.bufferPool.release(data);
                            }
                            else {
                                // Non-local gallery entries get a square thumbnail built from
                                // requestId, with no buffer.
                                bitmap = manager.localLoader.createSquareThumbnail(request.requestId);
                            }
                    }
                    else if (request.getMode() == ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLOUD_GALLERY) {

                            // Cloud requests never decode here. Each failing check calls
                            // onLoadFailed and marks the request failed, but only when a listener
                            // exists; the last branch queues a download carrying the url, the
                            // target size, the request size, the timestamp and the request itself.
                            String url = ((ThumbnailCacheManagerImpl$CloudLoadRequest)request).getUrl();
                            if (url == null || TextUtils.isEmpty(url)) { // url is null, stop download
                                if (request.getListener() != null) {
                                    request.failed = true;
                                    request.getListener().onLoadFailed(request, new ThumbnailModelException("No download uri detected"));
                                }
                            }
                            else if (manager.retryHash.containsUrl(url, 400)) {
                                if (request.getListener() != null) {
                                    request.failed = true;
                                    request.getListener().onLoadFailed(request, new ThumbnailModelException("thumbnail will never be available"));
                                } 
                            } 
                           else if (!manager.networkStatus.isOnline()) {
                                if (request.getListener() != null) {
                                    request.failed = true;
                                    request.getListener().onLoadFailed(request, new ThumbnailModelException("not online mode, ignore thumbnail download"));
                                }
                            } 
                            else { 
                                ThumbnailDownloadManager$ThumbnailDownloadParams params = new ThumbnailDownloadManager$ThumbnailDownloadParams(( (ThumbnailCacheManagerImpl$CloudLoadRequest) this.request).getUrl(),
                                        this.request.targetWidth, this.request.targetHeight, this.request.width,
                                        this.request.height, this.request.timestamp); 
                                params.setRequest((ThumbnailCacheManagerImpl$CloudLoadRequest) this.request);
                                manager.downloadManager.download(params);
                            }

                            // The cloud path gives up its pendingRequests slot and recycles itself
                            // here because it returns before the cache step; after recycle,
                            // requestId is null, which is why runRequest's finally checks it
                            // before removing.
                            synchronized (manager.pendingRequests) {
                                manager.pendingRequests.remove(request);
                                if (request.failed) { 
                                    // return the resources if load failed
                                    if (request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest) {
                                        request.failed = false;
                                        ThumbnailCacheManagerImpl$CloudLoadRequest.recycle(((ThumbnailCacheManagerImpl$CloudLoadRequest) request));
                                    }
                                }
                                manager.pendingRequests.notifyAll();
                           }
                           // Returning the request ends this call while the download manager holds
                           // the request; runRequest passes it back unchanged.
                           return request;
                    }
                    // A decode that yields null is thrown as a RuntimeException, which runRequest
                    // catches and records as a failure.
                    if (bitmap == null) {
                        throw new RuntimeException("data can't be decoded to bitmap");
                    }
                    if (bitmap != null) { // add to cache
                        // The decoded bitmap is cached under key, and the drawable returned by the
                        // cache is the one the listener receives.
                        bd = manager.bitmapCache.cacheBitmap(key,  bitmap, request.timestamp, request.enabled);
                    }
                }
                
                // With useCache set, a bitmap whose size differs from width x height is stretched
                // to exactly that size and wrapped in a new RecyclingBitmapDrawable marked as
                // displayed, in place of the cached drawable; for example, a 256x192 bitmap with
                // thumbnailSize 200 becomes 200x200.
                if (bitmap != null && this.request.useCache) {
                    if (bitmap.getWidth()!=this.request.width || bitmap.getHeight()!=this.request.height){
                     bitmap = Bitmap.createScaledBitmap(bitmap, this.request.width, this.request.height, true);
                     bd = new RecyclingBitmapDrawable(manager.log, manager.resources, bitmap, (BitmapRecyclar)manager.bitmapCache);
                     ((RecyclingBitmapDrawable)bd).setDisplayed(true);
                    }
                }
                // Only a complete drawable with a live listener triggers onLoaded; otherwise the
                // miss is logged and nothing is reported.
                if (bd == null || bitmap == null) {
                   manager.log.e(ThumbnailCacheManagerImpl.TAG, "key: %s, data: %s", key, bitmap);
                } else if (request.getListener() == null) {
                  
                  manager.log.e(ThumbnailCacheManagerImpl.TAG, "key: %s, listener: %s", key, request.getListener());
                } else {
                  request.getListener().onLoaded(request, bd);
                }
                 
            // Returns null on the non-cloud path, so runRequest falls back to returning the
            // request.
            return null;
        }
}
