/*
 * Stores string values under string keys in a disk LRU cache, one stream per entry. getValue opens
 * the cache under the lock on first use, when it is enabled, a directory is set and free space
 * exceeds the configured size. It then reads the whole entry into a string. Adding and removing
 * values work only after a read has opened the cache, and all cache access shares the one lock.
 */
package com.minonia.thumbnails;

import android.os.Build;
import android.os.StatFs;

import com.minonia.storage.cache.DiskLruCache;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

class FileIndexerCache implements FileIndexer {
	
	private IndexerCacheParams cacheParams;
	private Log log;
	
	//Disk Cache
	private DiskLruCache diskCache;
	private Object lock;
	private boolean initializing;

	FileIndexerCache(Log log, IndexerCacheParams cacheParams) {
		this.log = log;
		this.cacheParams = cacheParams;
		this.lock = new Object();
	}
	
	
	/**
	 * Unlike a write-once cache, this replaces an existing entry: its snapshot stream is closed,
	 * then a new edit overwrites the value. A null editor skips the write.
	 */
	private void writeToDiskCache(String key, String string) throws IOException {
		DiskLruCache.Snapshot exists = diskCache.get(key);
		if (exists != null) {
			exists.getInputStream(0).close();
		}
		DiskLruCache.Editor editor = diskCache.edit(key);
		if (editor != null) {
			OutputStream out = editor.newOutputStream(0);
			out.write(string.getBytes());
			editor.commit();
			out.close();
			diskCache.flush();
		}
	}
	
	private String getValueFromDiskCache(String data) {
		synchronized (lock) {
			while (initializing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			
			// Opens the cache when it was never opened or has been closed.
			if (diskCache == null || diskCache.isClosed()) {
				File diskCacheDir = this.cacheParams.diskCacheDir;
                File folderInitCacheDir = this.cacheParams.initCacheDir;
                
	            if (this.cacheParams.diskCacheEnabled && diskCacheDir != null) {
	                if (!diskCacheDir.exists()) {
	                    diskCacheDir.mkdirs();
	                }
	                long freeSpace = 0;
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	                    freeSpace = diskCacheDir.getUsableSpace();
	                } else {
	                    StatFs stats = new StatFs(diskCacheDir.getPath());
	                    // Multiplied as long so large volumes do not overflow an int.
	                    freeSpace = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	                }
	                // If free space does not strictly exceed the configured size, diskCache stays
	                // null and the next read tries again.
	                if (freeSpace > this.cacheParams.diskCacheSize) {
						try {
							final long start = System.currentTimeMillis();
							this.diskCache = DiskLruCache.open(folderInitCacheDir,
									diskCacheDir, 1, 1,
									this.cacheParams.diskCacheSize);         
							
							final long time = System.currentTimeMillis() - start;
							this.log.d("FileIndexerCache", "Disk cache initialized, took: %dms, size: %dbytes",
									time, this.cacheParams.diskCacheSize);
							
						} catch (final IOException e) {
							// Clearing the directory stops later calls from trying to open again.
							this.cacheParams.diskCacheDir = null;
							this.log.e("FileIndexerCache", "initDiskCache - %s", e, new Object[0]);
						}
	                }
	            }
			}
			initializing = false;
			lock.notifyAll();			
			
			// Unlike the bitmap cache, the read happens under the same lock as opening, so a
			// lookup never overlaps a write.
			if (diskCache != null) {
				InputStream inputStream = null;
				try {
					final DiskLruCache.Snapshot snapshot = diskCache.get(data);
					if (snapshot != null) {
						log.d("FileIndexerCache", "Disk cache hit");
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							IOUtils.copy(inputStream, out);
							// Bytes are decoded with the default charset, matching getBytes in
							// writeToDiskCache.
							final String output = new String(out.toByteArray());							
							out.close();
							return output;
						}
					}
				} catch (final IOException e) {
					log.e("FileIndexerCache", "getValueFromDiskCache - %s", e, new Object[0]);
				} finally {					
					IOUtils.closeQuietly(inputStream);
				}
			}
			return null;		
		}
	}

	@Override
	public final String getValue(String key) {
		return getValueFromDiskCache(key);
	}

	/**
	 * A null key or value is ignored. After an IOException the cache directory is recreated and
	 * the write retried once.
	 */
	@Override
	public final void addValueToCache(String key, String value) {
		
		if(key != null && value != null) {
			synchronized (lock) {
				if(diskCache != null) {
					try {
						writeToDiskCache(key, value);
					} catch (IOException e) {
						log.d("FileIndexerCache", "try to recreate dir of cache");
						if(diskCache.recreateCacheDir()) {
							try {
								writeToDiskCache(key, value);
							} catch (IOException e1) {
								log.e("FileIndexerCache", "addValueToCache after IO - %s", e, new Object[0]);
							}
						}
						log.e("FileIndexerCache", "addValueToCache - %s", e, new Object[0]);
						e.printStackTrace();						
					} catch (Exception e) {
						log.e("FileIndexerCache", "addValueToCache - %s", e, new Object[0]);					
					}
				}
			}
		}
	}

	@Override
	public final void removeValue(String key) {		
		try {
			// Does nothing until an earlier getValue has opened the disk cache.
			synchronized (lock) {
				if (diskCache != null) {
					diskCache.remove(key);
				}
			}
		} catch (IOException e) {		
			// An IOException from removal is printed and not passed on.
			e.printStackTrace();
		}
	}

	
}
