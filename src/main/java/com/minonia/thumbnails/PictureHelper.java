/*
 * Decodes pictures from a file path or a content URI in two passes: bounds first, then pixels with
 * a sample size that keeps both sides no smaller than the shorter requested dimension where the
 * image allows. Each call uses a new BufferedBitmapDecoder, and decodeScaled chooses the file or
 * URI route by whether path is empty.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.minonia.util.Log;

public class PictureHelper
{
	private Log logger;

	public PictureHelper(Log logger) {
		this.logger = logger;
	}

	/**
	 * Returns null for a null or empty path; no inTempStorage buffer is supplied on this route.
	 */
	public final Bitmap createPictureFromPath(String path, int width, int height, boolean inScaled, boolean withOrientation)
	{
		if (TextUtils.isEmpty(path))
		{
			logger.v("PictureHelper", "createPicture, path is null");
			return null;
		}
		BitmapDecoder bitmapDecoder = new BufferedBitmapDecoder(logger);
		return decodeScaled(bitmapDecoder, path, null, null, width, height, withOrientation, inScaled, null);
	}

	// @param path
	// @param inTempStorage
	// @return An array where int[0] is width, int[1] is height
	public final int[] getPictureSize(String path, byte[] inTempStorage)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = inTempStorage;
		options.inJustDecodeBounds = true;
		BitmapDecoder bitmapDecoder = new BufferedBitmapDecoder(this.logger);
		bitmapDecoder.decodeFile(path, options, true);
		return new int[] { options.outWidth, options.outHeight };
	}

	/**
	 * Always applies orientation and inScaled, and decodes through the resolver because path is
	 * null.
	 */
	public final Bitmap createPictureFromUri(ContentResolver contentResolver, Uri photoUri, int width, int height, byte[] inTempStorage) {
		BitmapDecoder decoder = new BufferedBitmapDecoder(logger);
		return decodeScaled(decoder, null, contentResolver, photoUri, width, height, true, true, inTempStorage);
	}

	private Bitmap decodeScaled(BitmapDecoder decoder, String path, ContentResolver contentResolver, Uri photoUri, int width, int height, boolean withOrientation, boolean inScaled, byte[] inTempStorage) {
		long startTime = System.currentTimeMillis();
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inTempStorage = inTempStorage;
		// An empty path selects the URI route; on the file route the bounds pass discards its
		// return value.
		if (TextUtils.isEmpty(path)) {
			bitmap = decoder.decodeUri(contentResolver, photoUri, null, options);
		} else {
			decoder.decodeFile(path, options, withOrientation);
		}

		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		this.logger.v("PictureHelper", "bitmap width: %d, bitmap height: %d", bitmapWidth, bitmapHeight);
		this.logger.v("PictureHelper", "view width: %d, view height: %d", width, height);
		// An image smaller than the view in either dimension is decoded at full size, for example
		// 800x600 for a 1024x768 view.
		if (bitmapWidth < width || bitmapHeight < height)
		{
			options.inSampleSize = 1;
		}
		else
		{
			// Only the shorter requested side is used as the target.
			options.inSampleSize = calculateSampleSize(options, Math.min(width, height));
		}
		this.logger.v("PictureHelper", "sample size: %s", Integer.toString(options.inSampleSize));
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = false;
		options.inScaled = inScaled;

		if (TextUtils.isEmpty(path)) {
			bitmap = decoder.decodeUri(contentResolver, photoUri, null, options);
		} else {
			bitmap = decoder.decodeFile(path, options, withOrientation);
		}

		this.logger.v("PictureHelper", "decode scaled file, took: %dms", System.currentTimeMillis() - startTime);
		return bitmap;
	}


	/**
	 * Picks the largest whole divisor that keeps both sides at or above target, or 1 when either
	 * side is below it. For 4000x3000 with target 500, 4000/500 is 8 and 3000/500 is 6, giving 6;
	 * BitmapFactory then rounds that down to a power of two, 4.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int target)
	{
		this.logger.v("PictureHelper", "size calculating..target= %d", target);
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		int sampleSizeWidth = bitmapWidth / target;
		int sampleSizeHeight = bitmapHeight / target;
		this.logger.v("PictureHelper", "bitmapWidth/target: %d", sampleSizeWidth);
		this.logger.v("PictureHelper", "bitmapHeight/target: %d", sampleSizeHeight);
		int sampleSize = Math.min(sampleSizeWidth, sampleSizeHeight);
		if (sampleSize == 0)
		{
			return 1;
		}
		else
		{
			if ((sampleSize > 1) && (bitmapWidth > target))
			{
				// Find best scale to keep small for side applied to
				if ((bitmapWidth / sampleSize) < target)
				{
					sampleSize -= 1;
				}
			}
			if ((sampleSize > 1) && (bitmapHeight > target))
			{
				// Find best scale to keep small for side applied to
				if ((bitmapHeight / sampleSize) < target)
				{
					sampleSize -= 1;
				}
			}
		}

		this.logger.v("PictureHelper", "after calculation...candidate= %d", sampleSize);
		return sampleSize;
	}
}
