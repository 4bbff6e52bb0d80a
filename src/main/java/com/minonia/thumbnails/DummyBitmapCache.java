/*
 * A BitmapCache that keeps nothing: every lookup and cacheBitmap returns null and preload does
 * nothing, so callers must handle a null drawable.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class DummyBitmapCache implements BitmapCache {

	@Override
	public final BitmapDrawable cacheBitmap(String uri, Bitmap bitmap, long now,
			boolean inUse) {
		return null;
	}

	@Override
	public final BitmapDrawable getDrawable(String key, boolean inUse,
			float maxSizeRatio) {
		return null;
	}

	@Override
	public final void preload(String uri) {
	}

}
