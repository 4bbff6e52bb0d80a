/*
 * Turns a downloaded image stream into a bitmap sized for a view. loadBitmap pulls the stream from
 * the downloader, uses the configured default size for any non-positive expected size, and always
 * closes the stream. The decode copies the whole body into a pooled byte array, reads its EXIF
 * orientation, decodes the bounds, then decodes again into either a reused recycler bitmap or a
 * sampled bitmap that is rotated on that normal path. The orientation-corrected size of the last
 * image decoded is kept for getImageWidth and getImageHeight.
 */
package com.minonia.thumbnails;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;

import com.minonia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Decodes images from a downloaded stream into bitmaps.
 */
class NetworkImageResourceLoader {

    private final Log logger;
    private Exif exif;
    ThumbnailCacheManager$Downloader downloader;
    ThumbnailCachingConfig cachingConfig;

    /**
     * Size of the most recent image in its displayed orientation; set only after a decode gets
     * past buffering, and 0 before that.
     */
    private int imageHeight;
    private int imageWidth;

    /**
     * Static, so the counts cover every loader in the process: decodes attempted, and decodes
     * served by a reused bitmap.
     */
    private static int totalCount = 0;
    private static int hitCount = 0;
    private final BitmapRecyclar bitmapRecycler;

    public NetworkImageResourceLoader(ThumbnailCachingConfig cachingConfig,
            ThumbnailCacheManager$Downloader downloader, Log logger, BitmapRecyclar bitmapRecycler) {

        this.cachingConfig = cachingConfig;
        this.downloader = downloader;

        this.logger = logger;
        this.exif = new Exif(logger);
        this.bitmapRecycler = bitmapRecycler;
    }


    /**
     * Returns null when the downloader gives no stream or the data cannot be decoded.
     */
    public final Bitmap loadBitmap(String url, int viewWidth, int viewHeight, int expectedWidth, int expectedHeight) throws ThumbnailModelException {

        InputStream inputStream = null;

        Bitmap bitmap = null;

        try {
            inputStream = downloader.download();
            if (inputStream != null) {
                bitmap = decodeSampledBitmapFromStream(inputStream, viewWidth, viewHeight,
                        expectedWidth > 0 ? expectedWidth : this.cachingConfig.getDefaultWidth(),
                        expectedHeight > 0 ? expectedHeight : this.cachingConfig.getDefaultHeight());
                if (bitmap == null) {
                    logger.e("NetworkImageResourceLoader", "can't decode bitmap!");
                }
            } else {
                logger.w("NetworkImageResourceLoader", "response data is null!");
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    @SuppressLint("NewApi")
    private Bitmap decodeSampledBitmapFromStream(InputStream stream, int viewWidth, int viewHeight, int expectedWidth, int expectedHeight) {

    	totalCount++;
    	// Logs the reuse rate every 100 decodes; for example, 100 decodes with 25 reuses gives
    	// 0.25.
    	if (totalCount % 100 == 0) {
    		logger.v("NetworkImageResourceLoader", "mTotalCount: %d, mHitCount: %d, rate: %s", totalCount, hitCount, (double)hitCount/totalCount);
    	}

    	PoolableOutputStream wrapper = PoolableOutputStream.obtain(logger);
    	ReusableByteArrayOutputStream baos = wrapper.getStream();

        int rotate = 0;

        ByteArrayInputStream bais = null;

        try {
            // The body is held in memory so it can be read three times: for EXIF, for bounds and
            // for pixels.
            baos.readFrom(stream);
        	baos.flush();
            rotate = exif.readOrientation(baos.getBuffer());
            bais = new ByteArrayInputStream(baos.getBuffer(), 0, baos.size());
        } catch (IOException e) {
            logger.v("NetworkImageResourceLoader", "dumpData error: %s", e);
        }

        // Null only when buffering threw an IOException.
        if (bais == null) {
            logger.v("NetworkImageResourceLoader", "inputStream null, do nothing");
            return null;
        }

        // Decode only the image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = baos.getTempStorage();
        BitmapFactory.decodeStream(bais, null, options);

        // cache the image size
        if ((rotate / 90 & 1) == 1) {
            imageHeight = options.outWidth;
            imageWidth = options.outHeight;
        } else {
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
        }

        logger.v("NetworkImageResourceLoader", "contentLen: %d, orientation: %d, orignal {w: %d, h: %d}, expected {w: %d, h: %d}", baos.size(), rotate, options.outWidth, options.outHeight,
                expectedWidth, expectedHeight);

        options.inJustDecodeBounds = false;
        // The bounds pass consumed the previous stream, so a fresh one over the same buffer is
        // needed.
        bais = new ByteArrayInputStream(baos.getBuffer(), 0, baos.size());

        // try reuse inBitmap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && viewWidth == viewHeight
                && expectedWidth == expectedHeight && viewWidth == expectedWidth
                && expectedWidth == bitmapRecycler.getReusableWidth()) {
        		Bitmap inBitmap = bitmapRecycler.obtainReusableBitmap();
        		if (inBitmap != null) {
        			hitCount++;
        			options.inBitmap = inBitmap;
        			options.inMutable = true;
        			options.inSampleSize = 1;
        			Bitmap result = null;
        			try {
        				// A successful reuse returns straight away, without the EXIF rotation that
        				// the normal path applies.
        				result = BitmapFactory.decodeStream(bais, null, options);
        				PoolableOutputStream.recycle(wrapper);
        				return result;
        			} catch (IllegalArgumentException e) {
        				logger.v("NetworkImageResourceLoader", "Exc: %s", new Object[] { e });
        				// A rejected inBitmap falls through to the normal decode, using a fresh
        				// stream and no reused bitmap.
        				bais = new ByteArrayInputStream(baos.getBuffer(), 0, baos.size());
        				options.inBitmap = null;
        				options.inMutable = true;
        			} catch (OutOfMemoryError e) {
        				logger.v("NetworkImageResourceLoader", "decodeSampledBitmapFromStream, e: %s", e);
        				PoolableOutputStream.recycle(wrapper);
        				return null;
        			}
        		} else {
        			options.inMutable = true;
        		}
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            options.inMutable = false;
        }

        // Calculate inSampleSize(BitmapFactory will use the nearest 2^x when sample bitmap)
        int height = options.outHeight;
        int width = options.outWidth;

        if (expectedHeight == 0) {
            expectedHeight = height;
        }

        if (expectedWidth == 0) {
            expectedWidth = width;
        }

        int inSampleSize = 1;

        // The sample size comes from the shorter side: a 1600x1200 image requested at 200x200
        // gives round(1200/200) = 6.
        if (height > expectedHeight || width > expectedWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / expectedHeight);
            } else {
                inSampleSize = Math.round((float) width / expectedWidth);
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap result = null;
        try {
            result = BitmapFactory.decodeStream(bais, new Rect(), options);
            if (rotate != 0 && result != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
            logger.v("NetworkImageResourceLoader", "decodeSampledBitmapFromStream()", e);
        }

        PoolableOutputStream.recycle(wrapper);
        return result;
    }

}
