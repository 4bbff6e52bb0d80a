/*
 * Frames an inner drawable with four stretched shadow bitmaps, then draws the inner drawable
 * inside the inset area. With keepAspect, draw first fits a centered rectangle with the inner
 * drawable's intrinsic aspect into the bounds, and both shadows and drawable are placed around
 * that rectangle instead of the full bounds. Shadow bitmaps are held through weak references, so a
 * strip is skipped once its bitmap has been collected. The two Rect fields are reused on every
 * draw.
 */
package com.minonia.android.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ShadowDrawable extends Drawable {

	private Drawable drawable;
	private WeakReference<Bitmap> topShadow = new WeakReference<Bitmap>(null);
	private WeakReference<Bitmap> bottomShadow = new WeakReference<Bitmap>(null);
	private WeakReference<Bitmap> bottomLeftShadow = new WeakReference<Bitmap>(null);
	private WeakReference<Bitmap> bottomRightShadow = new WeakReference<Bitmap>(null);

	/**
	 * Widths in pixels of the left, top, bottom and right shadow strips, also the margin by which
	 * the inner drawable is shrunk.
	 */
	private int leftInset;
	private int topInset;
	private int bottomInset;
	private int rightInset;
	private boolean keepAspect;
	private boolean cropToFill;

	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	@Override
	public void draw(Canvas canvas) {
		final Rect srcRect = this.srcRect;
		srcRect.top = 0;
		srcRect.left = 0;

		final Rect dstRect = this.dstRect;
		// All zero means no fitted rectangle; setBoundsOrCopy then falls back to the full bounds.
		int top = 0;
		int left = 0;
		int bottom = 0;
		int right = 0;

		if (keepAspect) {
			final int dWidth = drawable.getIntrinsicWidth();
			final int dHeight = drawable.getIntrinsicHeight();

			if (dWidth > 0 && dHeight > 0) {
				copyBounds(dstRect);
				final float targetRatio = Math.abs((float) dstRect.width() / dstRect.height());
				final float drawableRatio = (float) dWidth / dHeight;
				// Example: bounds 400x200, drawable 100x100: the target is wider, so the fitted
				// width is 200*100/100 = 200, left = (400-200)/2 = 100, right = 300.
				if (targetRatio > drawableRatio) {
					// in this case masks needs ti be applied on the left and right of the drawable
					left = dstRect.left + (dstRect.right - dstRect.left - Math.abs(dstRect.height() * dWidth) / dHeight) / 2;
					right = left + Math.abs(dWidth * dstRect.height()) / dHeight;
					top = dstRect.top;
					bottom = dstRect.bottom;
				} else {
					// in this case masks needs ti be applied on the top and bottom of the drawable
					left = dstRect.left;
					right = dstRect.right;
					// Example: bounds 200x400, drawable 100x50: fitted height is 200*50/100 = 100,
					// top = (400-100)/2 = 150, bottom = 250.
					top = dstRect.top + (dstRect.bottom - dstRect.top - Math.abs(dstRect.width() * dHeight) / dWidth) / 2;
					bottom = top + Math.abs(dHeight * dstRect.width()) / dWidth;
				}
			}
		}

		// Each strip resets dstRect first because the previous strip changed it; this bitmap is
		// stretched over the left strip, leftInset wide, between the top and bottom insets.
		if (bottomLeftShadow.get() != null) {
			setBoundsOrCopy(dstRect, left, top, right, bottom);
			srcRect.right = bottomLeftShadow.get().getWidth();
			srcRect.bottom = bottomLeftShadow.get().getHeight();
			dstRect.top += topInset;
			dstRect.right = dstRect.left + leftInset;
			dstRect.bottom -= bottomInset;
			canvas.drawBitmap(bottomLeftShadow.get(), srcRect, dstRect, null);
		}
		if (bottomRightShadow.get() != null) {
			setBoundsOrCopy(dstRect, left, top, right, bottom);
			srcRect.right = bottomRightShadow.get().getWidth();
			srcRect.bottom = bottomRightShadow.get().getHeight();
			dstRect.left = dstRect.right - rightInset;
			dstRect.top += topInset;
			dstRect.bottom -= bottomInset;
			canvas.drawBitmap(bottomRightShadow.get(), srcRect, dstRect, null);
		}

		// The top and bottom strips run between the side insets, so none of the four strips covers
		// the corner squares.
		if (topShadow.get() != null) {
			setBoundsOrCopy(dstRect, left, top, right, bottom);
			srcRect.right = topShadow.get().getWidth();
			srcRect.bottom = topShadow.get().getHeight();
			dstRect.left += leftInset;
			dstRect.right -= rightInset;
			dstRect.bottom = dstRect.top + topInset;
			canvas.drawBitmap(topShadow.get(), srcRect, dstRect, null);
		}

		if (bottomShadow.get() != null) {
			setBoundsOrCopy(dstRect, left, top, right, bottom);
			srcRect.right = bottomShadow.get().getWidth();
			srcRect.bottom = bottomShadow.get().getHeight();
			dstRect.left += leftInset;
			dstRect.right -= rightInset;
			dstRect.top = dstRect.bottom - bottomInset;
			canvas.drawBitmap(bottomShadow.get(), srcRect, dstRect, null);
		}

		if (drawable != null) {
			setBoundsOrCopy(dstRect, left, top, right, bottom);
			// Keeps the bitmap's full width and takes a vertically centered band whose height
			// matches the target aspect, measured before insets. Example: target 300x150, bitmap
			// 400x400: band height 200, top 100, source 0,100 to 400,300.
			if (cropToFill && drawable instanceof BitmapDrawable) {
				final Bitmap b = ((BitmapDrawable) drawable).getBitmap();
				final double targetRatio = Math.abs((double) dstRect.height() / dstRect.width());
				final int bWidth = b.getWidth();
				final int bHeight = b.getHeight();
				final int height = (int) (bWidth * targetRatio);
				srcRect.top = (bHeight - height) >> 1;
				srcRect.left = 0;
				srcRect.right = bWidth;
				srcRect.bottom = srcRect.top + height;
				dstRect.left += leftInset;
				dstRect.top += topInset;
				dstRect.right -= rightInset;
				dstRect.bottom -= bottomInset;
				canvas.drawBitmap(b, srcRect, dstRect, null);
			} else {
				drawable.setBounds(dstRect.left + leftInset, dstRect.top + topInset, dstRect.right - rightInset, dstRect.bottom - bottomInset);
				drawable.draw(canvas);
			}
		}
	}

	/**
	 * Uses the fitted rectangle only when its right and bottom are positive, otherwise copies the
	 * drawable's own bounds.
	 */
	private void setBoundsOrCopy(Rect r, int left, int top, int right, int bottom) {
		if (right > 0 && bottom > 0) {
			r.set(left, top, right, bottom);
		} else {
			copyBounds(r);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Alpha and color filter are ignored; 0 is PixelFormat.UNKNOWN.
	 */
	@Override
	public int getOpacity() {
		return 0;
	}
}
