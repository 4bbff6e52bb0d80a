/*
 * Animates filled circles and ovals travelling between a left and a right bitmap that sit beside a
 * center bitmap, with a fourth bitmap laid beneath the left and right ones. The first draw lays
 * out all four images from the bounds, lifted 60 density-scaled pixels above the middle and with
 * small gaps at the sides. Every draw then steps through a 57-frame script, paints the shapes and
 * overlays the images, and posts a delayed invalidateSelf on the main looper to request the next
 * frame. The shapes' horizontal steps come from spanA and spanB, which scaleSpans measures once
 * from bitmap pixels.
 */
package com.minonia.mct.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class AnimatedOTGDropsDrawable extends Drawable {
	private Bitmap leftBitmap, rightBitmap, centerBitmap, bottomBitmap;
	/**
	 * offsetX and offsetY start at -1 in the constructor and become the center image's top-left
	 * corner on the first draw.
	 */
	private int offsetY;
	private int dropColor;
	private int frame;
	/**
	 * Frame at which the first left oval reached the right image's centre; it is never cleared and
	 * it sizes the circle drawn there.
	 */
	private int peakFrame;
	private int offsetX;
	private boolean laidOut = false;
	private Paint dropPaint;
	private Paint backgroundPaint;
	private float radius = 0;
	private int dropCount = 0;
	private int ringCount = 0;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int frameDelay;
	/**
	 * Set true in the instance initializer and not changed by any method here, so every draw
	 * schedules another.
	 */
	private boolean running;
	private float density = 1;
	/**
	 * Span widths measured by scaleSpans; once it has run, spanA and spanB are equal.
	 */
	private int spanA;

	private int spanB;

	public AnimatedOTGDropsDrawable(
			Bitmap leftDrop,
			Bitmap rightDrop,
			Bitmap centerImage,
			Bitmap bottomDrop,
			int frameDelay,
			int dropColor,
			float density) {
		// The instance initializer below has already run when this body starts, so the density = 1
		// set there is overwritten by the argument here.
		offsetY = -1;
		offsetX = -1;
		frame = 0;
		this.leftBitmap = leftDrop;
		this.rightBitmap = rightDrop;
		this.centerBitmap = centerImage;
		this.bottomBitmap = bottomDrop;
		this.frameDelay = frameDelay;
		this.dropColor = dropColor;
		this.density = density;

		dropPaint = new Paint();
		dropPaint.setColor(this.dropColor);
		dropPaint.setStyle(Paint.Style.FILL);
		dropPaint.setDither(true);
		dropPaint.setAntiAlias(true);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		// Must follow the bitmap assignments, because it reads pixels of leftBitmap and
		// rightBitmap.
		scaleSpans();
	}

	/**
	 * Layout rects for the images and the moving ovals, created in the initializer below and
	 * reused every frame; bottomDrop is the destination rect of the bottom bitmap.
	 */
	private Rect sourceRect;
	private Rect leftRect;
	private RectF leftDrop;
	private Rect rightRect;
	private RectF rightDrop;
	private Rect centerRect;
	private Rect bottomDrop;
	private Rect backgroundRect;

	{
		// Runs before the constructor body on every construction, setting the animation state and
		// allocating the rects.
		peakFrame = 0;
		laidOut = false;
		radius = 0;
		dropCount = 0;
		ringCount = 0;
		running = true;
		density = 1;
		sourceRect = new Rect();
		leftRect = new Rect();
		leftDrop = new RectF();
		rightRect = new Rect();
		rightDrop = new RectF();
		centerRect = new Rect();
		bottomDrop = new Rect();
		backgroundRect = new Rect();
	}

	@Override
	public void draw(Canvas c) {
		// Computed only once from the bounds' size. For example, 400x300 bounds and a 100x80
		// center image at density 1 give offsetX 150 and offsetY 110 - 60 = 50.
		if (!laidOut) {
			copyBounds(
					centerRect);
			offsetX = (centerRect.right
					- centerRect.left)
					/ 2
					- centerBitmap.getWidth()
					/ 2;
			offsetY = (centerRect.bottom
					- centerRect.top)
					/ 2
					- centerBitmap
							.getHeight()
					/ 2
					- (int) (60 * density);
			centerRect.top = offsetY;
			centerRect.left = offsetX;
			centerRect.right =
					centerRect.left
							+ centerBitmap
									.getWidth();
			centerRect.bottom =
					centerRect.top
							+ centerBitmap
									.getHeight();
			// The white filler extends 12.2*density beyond each side of the center image and
			// matches its height.
			backgroundRect
					.set((int) (offsetX - 12.2
							* density),
							offsetY,
							(int) (centerRect.right + 12.2
									* density),
							centerRect.bottom);

			// Both side images take the bounds' vertical middle less the same 60*density lift used
			// for the center image, so the group stays aligned.
			copyBounds(
					leftRect);
			// y is in the middle
			leftRect.top = leftRect.top
					+ (Math.abs(leftRect
							.height()) - Math
							.abs(leftBitmap
									.getHeight())) / 2
					- (int) (60 * density);
			// x ends a small gap left of the center image
			leftRect.left =
					(int) (offsetX
							- Math.abs(leftBitmap
									.getWidth()) - 15 * density);
			leftRect.right =
					leftRect.left
							+ Math.abs(leftBitmap
									.getWidth());
			leftRect.bottom =
					leftRect.top
							+ Math.abs(leftBitmap
									.getHeight());

			copyBounds(
					rightRect);
			// y is in the middle
			rightRect.top =
					rightRect.top
							+ (Math.abs(rightRect
									.height()) - Math
									.abs(rightBitmap
											.getHeight()))
							/ 2
							- (int) (60 * density);
			// x starts a small gap right of the center image
			rightRect.left =
					(int) (offsetX
							+ Math.abs(centerBitmap
									.getWidth() + 14 * density));
			rightRect.right =
					rightRect.left
							+ Math.abs(rightBitmap
									.getWidth());
			rightRect.bottom =
					rightRect.top
							+ Math
									.abs(rightBitmap
											.getHeight());
			// The bottom image starts at the left image's bottom edge and spans horizontally from
			// 3*density left of the left image's middle to 9*density right of the right image's
			// middle. drawBitmap scales it to that width, while its height stays the bottom
			// bitmap's own.
			copyBounds(
					bottomDrop);
			bottomDrop.top = leftRect.bottom;
			bottomDrop.left =
					leftRect.left
							+ Math.abs(leftBitmap
									.getWidth())
							/ 2
							- (int) (3 * density);
			bottomDrop.right =
					rightRect.left
							+ Math.abs(rightBitmap
									.getWidth())
							/ 2
							+ (int) (9 * density);
			bottomDrop.bottom =
					bottomDrop.top
							+ Math
									.abs(bottomBitmap
											.getHeight());

			laidOut = true;
		}

		// Frames 1-9 pulse the circle on the left image, 10-30 launch and move left ovals, 22-42
		// launch right ovals, 27-56 show the circle on the right image growing then shrinking, and
		// 57 resets the cycle.
		frame = frame + 1;
		if (frame <= 8) {
			radius += 1.7 * density;
			c.drawCircle(leftRect.centerX(),
					leftRect.centerY(), radius,
					dropPaint);
		} else if (frame == 9) {
			radius -= 1.7 * density;
			c.drawCircle(leftRect.centerX(),
					leftRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 26) {
			// The radius shrinks only while it is above 12; at density 1, frame 9 already leaves
			// it at 11.9, so it holds steady.
			if (radius > 12) {
				radius -= 0.7 * density;
			}
			drawLeftDrop(c, 10, 4,
					(int) (16.5 * density),
					0.95f, 0.90f);
			c.drawCircle(leftRect.centerX(),
					leftRect.centerY(), radius,
					dropPaint);
			if (frame >= 22) {
				drawRightDrop(c, 22, 5,
						(int) (9.5 * density),
						0.95f, 0.90f);
			}
		} else if (frame <= 42) {
			if (frame <= 30) {
				drawLeftDrop(c, 10, 4,
						(int) (9.5 * density),
						0.95f, 0.90f);
			}
			drawRightDrop(c, 22, 5,
					(int) (9.5 * density),
					0.95f, 0.90f);
			if (frame >= 30) {
				// Growth begins on frame 30, the same frame as the last left oval launch.
				radius += 0.48 * density;
			}
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 48) {
			radius += 0.48 * density;
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 56) {
			// Eight steps of 1.7*density; at density 1 the radius falls from about 21.0 to about
			// 7.4.
			radius -= 1.7 * density;
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else {
			// Only frame 57 reaches here: it zeroes the counters, the radius and both ovals, and
			// sets frame to 0 so that the next draw is frame 1.
			if (frame == 57) {
				dropCount = 0;
				ringCount = 0;
				radius = 0;
				frame = 0;
				leftDrop.top = leftDrop.left = leftDrop.bottom = leftDrop.right = 0;
				rightDrop.top = rightDrop.left =
						rightDrop.bottom =
								rightDrop.right = 0;
			}

		}

		// Shapes are drawn before the images, so the filler and all four bitmaps paint over any
		// overlapping circle or oval.
		sourceRect.top = 0;
		sourceRect.left = 0;
		sourceRect.right = centerBitmap
				.getWidth();
		sourceRect.bottom = centerBitmap
				.getHeight();

		// white filler behind the center image
		c.drawRect(backgroundRect,
				backgroundPaint);
		c.drawBitmap(centerBitmap, sourceRect,
				centerRect, null);

		sourceRect.right = leftBitmap.getWidth();
		sourceRect.bottom = leftBitmap
				.getHeight();
		c.drawBitmap(leftBitmap, sourceRect,
				leftRect, null);

		sourceRect.right = rightBitmap
				.getWidth();
		sourceRect.bottom = rightBitmap
				.getHeight();
		c.drawBitmap(rightBitmap, sourceRect,
				rightRect, null);

		sourceRect.right = bottomBitmap
				.getWidth();
		sourceRect.bottom = bottomBitmap
				.getHeight();
		c.drawBitmap(bottomBitmap, sourceRect,
				bottomDrop, null);

		if (running) {
			// Cancelling the pending task before posting keeps a single frame request queued.
			handler.removeCallbacks(frameTask);
			handler.postDelayed(frameTask,
					frameDelay);
		}
	}

	/**
	 * Posted with a delay of frameDelay milliseconds; invalidateSelf asks the drawable's callback
	 * to redraw, which leads to the next draw call.
	 */
	private Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	// spanA and spanB are calculated by scaleSpans
	private void drawLeftDrop(Canvas c,
			int startFrame, int dropEvery,
			int initialDropSize,
			float widthPercentage,
			float heightPercentage) {

		// Launch frames are startFrame plus multiples of dropEvery. Each new oval's radius is
		// initialDropSize*(1 - dropCount/10), truncated: 16, 14, 12 for the first three at density
		// 1.
		if ((frame - startFrame) % dropEvery == 0) {
			int radius = (int) (initialDropSize * (1 - (dropCount / 10f)));
			dropCount = dropCount + 1;
			leftDrop.left = leftRect.centerX()
					- radius;
			leftDrop.right = leftDrop.left
					+ (2 * radius);
			leftDrop.top = leftRect
					.centerY()
					- (radius * heightPercentage);
			leftDrop.bottom =
					leftDrop.top
							+ (2 * radius * heightPercentage);
		} else {
			// Otherwise the oval drifts right by spanA/5 per frame while its width scales by
			// widthPercentage and its height by heightPercentage, centred on the left image's
			// middle row.
			float h = Math.abs(leftDrop
					.height()) / 2;
			float w = Math.abs(leftDrop
					.width());
			leftDrop.left =
					(float) (leftDrop.left
							+ (float) spanA
							/ 5.0);
			leftDrop.top = leftRect.centerY()
					- (h * heightPercentage);
			leftDrop.right = leftDrop.left
					+ (w * widthPercentage);
			leftDrop.bottom =
					leftDrop.top
							+ (2 * h * heightPercentage);
		}

		// Past the right image's centre the oval is swapped for a circle there of radius (28 -
		// peakFrame)*1.3, using the first arrival frame; arrival at frame 18 gives 13.
		if (leftDrop.centerX() < rightRect
				.centerX()) {
			// skip drawing on the frame a new drop starts, except for the first
			// drop
			if (dropCount > 0
					&& (frame - startFrame)
							% dropEvery == 0) {
				return;
			}
			c.drawOval(leftDrop, dropPaint);
		} else {
			if (peakFrame == 0) {
				peakFrame = frame;
			}
			int targetX = rightRect.centerX();
			int targetY = rightRect.centerY();

			int heightAdjust = 28 - peakFrame;
			float radius = heightAdjust * 1.3f;
			c.drawCircle(targetX, targetY,
					radius, dropPaint);
		}
	}

	// spanA and spanB are calculated by scaleSpans
	private void drawRightDrop(Canvas c,
			int startFrame, int dropEvery,
			int initialDropSize,
			float widthPercentage,
			float heightPercentage) {

		// New rings start on frames 22, 27, 32, 37 and 42, centred spanB/2 left of the right
		// image's centre. The radius grows by a twentieth of initialDropSize per earlier ring and
		// is truncated: 9, 9, 9, 10, 10 at density 1.
		if ((frame - 22) % 5 == 0) {
			int radius = (int) (initialDropSize * (1 + (ringCount / 20f)));
			ringCount = ringCount + 1;
			rightDrop.left = rightRect
					.centerX()
					- (spanB / 2)
					- radius;
			rightDrop.right = rightDrop.left
					+ (2 * radius);
			rightDrop.top = rightRect
					.centerY()
					- (radius * heightPercentage);
			rightDrop.bottom =
					rightDrop.top
							+ (2 * radius * heightPercentage);
		} else {

			// Between launches the ring moves right by spanB/7 and shrinks by the given factors;
			// it stops being drawn once its centre is right of the right image's centre.
			float h = Math.abs(rightDrop
					.height()) / 2;
			float w = Math.abs(rightDrop
					.width());

			rightDrop.left =
					(float) (rightDrop.left
							+ (float) spanB
							/ 7.0);
			rightDrop.top =
					rightRect.centerY()
							- (h * heightPercentage);
			rightDrop.right = rightDrop.left
					+ (w * widthPercentage);
			rightDrop.bottom =
					rightDrop.top
							+ (2 * h * heightPercentage);
		}

		if (rightDrop.centerX() <= rightRect
				.centerX()) {
			c.drawOval(rightDrop, dropPaint);
		}
	}

	/*
	 * determine where the spaces in the drop are to be able to animate them
	 * properly
	 */
	private void scaleSpans() {
		// Scans each side bitmap's middle row from its centre for the first pixel that is neither
		// 0 nor -1 (transparent or opaque white), counting the steps. The doubled counts become
		// spanA and spanB, and the smaller is then raised to the larger: steps of 4 and 7 give
		// spans of 8 and 14, and both end as 14. Reaching a bitmap's right edge first makes
		// getPixel throw IllegalArgumentException.
		int pixelA, pixelB;
		int startA = leftBitmap.getWidth() / 2;
		int startB = leftBitmap.getHeight() / 2;
		while (true) {
			pixelA = leftBitmap
					.getPixel(startA, startB);
			if (pixelA != 0 && pixelA != -1) {
				this.spanA = spanA * 2;
				startA = rightBitmap.getWidth() / 2;
				startB = rightBitmap.getHeight() / 2;
				while (true) {
					pixelB = rightBitmap
							.getPixel(startA,
									startB);
					if (pixelB != 0 && pixelB != -1) {
						this.spanB = spanB * 2;
						if (spanB > spanA) {
							this.spanA = spanB;
						} else {
							this.spanB = spanA;
						}
						return;
					}
					startA++;
					spanB++;
				}
			}
			startA++;
			spanA++;
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(
			ColorFilter filter) {
	}
}
