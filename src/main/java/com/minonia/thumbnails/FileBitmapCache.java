/*
 * Stores bitmaps as compressed entries in a disk LRU cache and decodes them back into drawables
 * that hand their bitmap to a recycler. Reads go through getBitmapFromDiskCache, which opens the
 * disk cache under initLock on first use and then decodes under diskCacheLock. Decoding reuses one
 * shared BitmapFactory.Options, one buffered stream and one 16 KB scratch buffer, so every decode
 * must run under that lock. Writes through cacheBitmap only happen after a read has opened the
 * cache.
 */
package com.minonia.thumbnails;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StatFs;

import com.minonia.storage.cache.DiskLruCache;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

class FileBitmapCache implements BitmapCache {
	
	/**
	 * Reused for every decode; resetDecodeOptions must run before each use so settings such as
	 * inBitmap from the previous decode do not carry over.
	 */
	private BitmapFactory.Options decodeOptions;
	private ImageCacheParams cacheParams;
	private BitmapRecyclar recycler;
	private Log log;
	
	//Disk Cache
	private DiskLruCache diskCache;
	/**
	 * Guards cache reads together with the shared decode options, stream wrapper and scratch
	 * buffer.
	 */
	private Object diskCacheLock;
	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * Single wrapper whose source is swapped to each snapshot stream, so its buffer must be reset
	 * whenever the source changes.
	 */
	private BufferedBitmapInputStream inputStream;
	private byte[] tempStorage;
	private Object initLock;
	/**
	 * Readers block in a wait loop on initLock while this is true.
	 */
	private boolean initializing;
	private Resources resources;
	
	/**
	 * Captured once and used to touch Options fields only on platform levels that provide them.
	 */
	private int apiLevel;

	FileBitmapCache(Log log, Resources resources, ImageCacheParams cacheParams, BitmapRecyclar recycler) {
		this.log = log;
		this.resources = resources;
		this.cacheParams = cacheParams;
		this.recycler = recycler;
		this.decodeOptions = new BitmapFactory.Options();
		this.diskCacheLock = new Object();
		this.initLock = new Object();
		this.tempStorage = new byte[16 * 1024];
		this.inputStream = new BufferedBitmapInputStream(null, 16 * 1024);
		this.apiLevel = Build.VERSION.SDK_INT;
	}
	
	
	
	/**
	 * Writes only when the key is absent, so an existing entry is kept and its snapshot stream is
	 * just closed. A null editor means the entry cannot be edited now, and the write is skipped.
	 * Flushing after commit persists the journal.
	 */
	private void writeToDiskCache(String key, Bitmap mBitmap) throws IOException {
		DiskLruCache.Snapshot exists = diskCache.get(key);
		if (exists == null) {
			DiskLruCache.Editor editor = diskCache.edit(key);
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);			
				mBitmap.compress(this.cacheParams.compressFormat, this.cacheParams.compressQuality, out);
				editor.commit();
				out.close();
				diskCache.flush();
			}
		} else {
			exists.getInputStream(0).close();
		}
	}
		
	/**
	 * Restores each Options field this class uses to its neutral value, with inBitmap, inMutable,
	 * inPremultiplied and inPreferQualityOverSpeed set only on levels that have them.
	 */
	@SuppressLint("NewApi")
	private void resetDecodeOptions() {

		if(apiLevel >= 11) {
			this.decodeOptions.inBitmap = null;
			this.decodeOptions.inMutable = false;
		}
		this.decodeOptions.inDensity = 0;
		this.decodeOptions.inDither = false;
		this.decodeOptions.inScaled = true;
		if(apiLevel >= 19) {
			this.decodeOptions.inPremultiplied = true;
		}
		this.decodeOptions.inInputShareable = false;
		this.decodeOptions.inJustDecodeBounds = false;
		if(apiLevel >= 10) {
			this.decodeOptions.inPreferQualityOverSpeed = false;
		}
		this.decodeOptions.inPreferredConfig = null;
		this.decodeOptions.inPurgeable = false;
		this.decodeOptions.inSampleSize = 0;
		this.decodeOptions.inScreenDensity = 0;
		this.decodeOptions.inTargetDensity = 0;
		this.decodeOptions.inTempStorage = null;
		this.decodeOptions.mCancel = false;
		this.decodeOptions.outHeight = 0;
		this.decodeOptions.outMimeType = null;
		this.decodeOptions.outWidth = 0;
	}
	
	/**
	 * Decodes into the memory of recycle when possible. On a cache miss recycle has already been
	 * passed to the recycler and null is returned.
	 */
	public final synchronized BitmapDrawable getReusableDrawable(String data, Bitmap recycle) {
		Bitmap bitmap = getBitmapFromDiskCache(data, recycle);
		if (bitmap != null) {			
			return new RecyclingBitmapDrawable(log, resources, bitmap, this.recycler);
		}
		return null;
	}

	
	/**
	 * Works in two phases: open the disk cache if needed under initLock, then look up and decode
	 * the entry under diskCacheLock.
	 */
	@SuppressLint("NewApi")
	private Bitmap getBitmapFromDiskCache(String data, Bitmap recycle) {
		
		synchronized (initLock) {
            while (initializing) {
                try {
                    initLock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Also reopens a cache that was closed, not just one never opened.
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = this.cacheParams.diskCacheDir;
                File folderInitCacheDir = this.cacheParams.initCacheDir;                
                if (this.cacheParams.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    long freeSpace = 0;
                    // Before Gingerbread, free space is block size times available blocks,
                    // multiplied as long because, for example, 4096 × 1,000,000 = 4,096,000,000
                    // overflows an int.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        freeSpace = diskCacheDir.getUsableSpace();
                    } else {
                        StatFs stats = new StatFs(diskCacheDir.getPath());
                        freeSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
                    }
                    // The cache opens only if free space strictly exceeds the configured size.
                    // Otherwise diskCache stays null and the next call tries again.
                    if (freeSpace > this.cacheParams.diskCacheSize) {
						try {
							final long timer = System.currentTimeMillis();
							// Entries hold a single value, read and written at index 0.
							this.diskCache = DiskLruCache.open(folderInitCacheDir,
									diskCacheDir, 18, 1,
									this.cacheParams.diskCacheSize);
							
							long time = System.currentTimeMillis() - timer;
							
							log.d("FileBitmapCache",
									"Disk cache initialized, took: %dms, size: %dbytes",
									time, this.cacheParams.diskCacheSize);
							
						} catch (final IOException e) {
							// Clearing the directory makes the check above fail on later calls, so
							// a failed open is not retried.
							this.cacheParams.diskCacheDir = null;
							log.e("FileBitmapCache", "initDiskCache - %s", e, new Object[0]);
						}
                    }
                }
            }
            initializing = false;
            initLock.notifyAll();
		}
		
		synchronized (diskCacheLock) {
			if (diskCache != null) {
				InputStream inputStream = null;
				try {
					final DiskLruCache.Snapshot snapshot = this.diskCache.get(data);				
					// A miss means recycle will not be reused, so it goes back to the recycler
					// before returning null.
					if (snapshot == null) {
						if (recycle != null) {
							this.recycler.releaseBitmap(recycle);
						}
						log.d("FileBitmapCache", "Not in disk cache, key: %s, toRecycle: %b", data, recycle != null);
						return null;
					}
					inputStream = snapshot.getInputStream(0);						
					if (inputStream != null) {
						
						this.inputStream.setSource(inputStream);
						this.inputStream.resetBuffer();														
						Bitmap bitmap = null;
						
						resetDecodeOptions();
												
						// Only a square recycle bitmap is tried as inBitmap. Any other bitmap
						// falls through to the ordinary decode below.
						if(apiLevel >= 11 && recycle != null) {												        						
							if(recycle.getWidth() == recycle.getHeight()) {
								this.decodeOptions.inMutable = true;
								this.decodeOptions.inBitmap = recycle;  
								this.decodeOptions.outHeight = recycle.getHeight();
								this.decodeOptions.outWidth = recycle.getWidth();
								// Full-size decoding with matching dimensions, since older
								// platforms reuse inBitmap only at sample size 1 with equal size.
								this.decodeOptions.inSampleSize = 1;
								this.decodeOptions.inTempStorage = this.tempStorage;
								try {
									bitmap = BitmapFactory.decodeStream(this.inputStream, null,this.decodeOptions);
								} catch(IllegalArgumentException iae) {
									// the recycled bitmap could not be reused, decode again from a fresh stream
									IOUtils.closeQuietly(inputStream);
									
									// The first stream was partly consumed, so a fresh snapshot is
									// read and decoded without inBitmap.
									DiskLruCache.Snapshot snapshot1 = this.diskCache.get(data);
									if (snapshot1 != null) {
										resetDecodeOptions();
										this.decodeOptions.inMutable = true;
										inputStream = snapshot1.getInputStream(0);
										if (inputStream != null) {
											this.inputStream.setSource(inputStream);
											this.inputStream.resetBuffer();										
											bitmap = BitmapFactory.decodeStream(this.inputStream, null,this.decodeOptions);
										}
									}
									
									if(bitmap != null && recycle != null) {
										log.d("FileBitmapCache", "inBitmap can't be reused, decode as normal, bmp {w: %d, h: %d},"
												+ " inBmp {w: %d, h: %d}", bitmap.getWidth(), bitmap.getHeight(), recycle.getWidth(), recycle.getHeight());
									} else {
										log.d("FileBitmapCache", "inBitmap can't be reused, decode as normal, bmp: %s", bitmap);
									}
								}
								// Returns the result even when the retry also failed, in which
								// case it is null.
								return bitmap;
							}
						} 
						// Decoded as mutable so the result can later serve as inBitmap for another
						// decode.
						if(apiLevel >= 11) {
							this.decodeOptions.inMutable = true;
							this.decodeOptions.inTempStorage = this.tempStorage;
							bitmap = BitmapFactory.decodeStream(this.inputStream,null,this.decodeOptions);
						} else {								
							bitmap = BitmapFactory.decodeStream(this.inputStream);
						}							
						return bitmap;
					}
				} catch (final IOException e) {
					log.e("FileBitmapCache", "getBitmapFromDiskCache - %s", e, new Object[0]);
				} finally {
					// Closes the current snapshot stream on every exit, including early returns.
					// After a retry this is the second stream, since the first was closed in the
					// catch.
					IOUtils.closeQuietly(inputStream);
				}
			}
			return null;
		}
	}
	
	/**
	 * useCaches and maxScreeSize are not used. Decoding never reuses a bitmap here.
	 */
	@Override
	public final BitmapDrawable getDrawable(String data, boolean useCaches,
			float maxScreeSize) {
		
		Bitmap bitmap = getBitmapFromDiskCache(data, null);
        if (bitmap != null) {
			
            return new RecyclingBitmapDrawable(log, resources, bitmap, this.recycler);
        }		
		return null;
	}



	@Override
	public final void removeFromCache(String key) {
		
	}

	/**
	 * Always returns null. The bitmap is only written to disk, under initLock, and only if the
	 * cache is already open. size and allowSizeReduce are not used.
	 */
	@Override
	public final BitmapDrawable cacheBitmap(String key, Bitmap bitmap,
			long size, boolean allowSizeReduce) {
		
		if (key != null && bitmap != null) {
			synchronized (initLock) {
				if (diskCache != null) {
					try {
						writeToDiskCache(key, bitmap);
					} catch (IOException e) {
						log.d("FileBitmapCache", "try to recreate dir of cache");
						// After an IOException the cache is asked to recreate its directory, and
						// the write is tried once more if that succeeds.
						if(diskCache.recreateCacheDir()) {
							try {
								writeToDiskCache(key, bitmap);
							} catch (IOException e1) {
								log.e("FileBitmapCache", "addBitmapToCache after IO - %s", e, new Object[0]);
							}
						}
						log.e("FileBitmapCache", "addBitmapToCache - %s", e, new Object[0]);
						e.printStackTrace();
					} catch (Exception e) {
						log.e("FileBitmapCache", "addBitmapToCache - %s", e, new Object[0]);					
					}
				}
			}
		}
		return null;
	}

}
