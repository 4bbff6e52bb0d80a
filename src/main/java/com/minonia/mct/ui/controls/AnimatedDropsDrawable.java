/*
 * Draws a looping drop animation around three bitmaps, a left image, a center image and a right
 * image, with filled circles and ovals in one colour travelling from the left image's centre
 * toward the right image's centre. On the first draw the bitmaps are placed around the middle of
 * the bounds. Each later draw advances a frame counter through a 57-frame script that grows,
 * shrinks and moves the shapes, and then paints the images over them. After each draw a delayed
 * invalidate is posted to the main looper, so frames continue until stop() is called. The oval
 * step sizes come from spanA and spanB, which scaleSpans measures once from the bitmaps' pixels.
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

public class AnimatedDropsDrawable extends Drawable {
	private Bitmap leftBitmap, rightBitmap, centerBitmap;
	/**
	 * Both offsetY and offsetX stay -1 until the first draw sets them to the center image's
	 * top-left corner.
	 */
	private int offsetY = -1;
	private int dropColor;
	/**
	 * Counts draws from 1 to 57; at 57 it is reset to 0 so the next draw starts the script again.
	 */
	private int frame;
	private int offsetX = -1;
	private boolean laidOut = false;
	private Paint dropPaint;
	private Paint backgroundPaint;
	/**
	 * First frame at which a left oval reached the right image's centre; it is set once and kept,
	 * and it fixes the size of the circle drawn there from then on.
	 */
	private int peakFrame = 0;
	/**
	 * Radius of the circle pulsing first at the left centre and later at the right centre; it is
	 * carried between frames and changed by a fixed step per frame.
	 */
	private float radius = 0;
	/**
	 * Number of left ovals launched in this cycle, each later one smaller by a further tenth of
	 * the first size; ringCount does the same for right ovals, each larger by a twentieth.
	 */
	private int dropCount = 0;
	private int ringCount = 0;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int frameDelay;
	/**
	 * Cleared by stop(); while it is true, every draw schedules the next one.
	 */
	private boolean running = true;
	private float density = 1;
	/**
	 * Horizontal pixel spans measured by scaleSpans and used as the per-frame step sizes of the
	 * moving ovals; after measuring, both hold the larger value.
	 */
	private int spanA, spanB;
	private int totalHeight = 0;

	public AnimatedDropsDrawable(Bitmap leftDrop, Bitmap rightDrop,
			Bitmap centerImage, int frameDelay, int dropColor, float density) {
		// The bitmaps must be stored before scaleSpans runs, since it reads their pixels.
		this.leftBitmap = leftDrop;
		this.rightBitmap = rightDrop;
		this.centerBitmap = centerImage;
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

		// measure the drop spans, then the total height of the animation
		scaleSpans();
		// Height of the right bitmap plus the center bitmap, returned by getTotalHeight.
		totalHeight = rightDrop.getHeight() + centerImage.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * Stops scheduling further frames: a frame that is already posted still draws once, and after
	 * that no more are posted. Nothing here sets running back to true.
	 */
	public final void stop() {
		running = false;
	}

	/**
	 * Reused for every bitmap draw; only right and bottom change, so each bitmap is copied whole
	 * into its destination rect.
	 */
	private Rect sourceRect = new Rect();

	private Rect leftRect = new Rect();
	/**
	 * Current bounds of the moving left oval, kept between frames so that each frame can shrink
	 * and shift it.
	 */
	private RectF leftDrop = new RectF();

	private Rect rightRect = new Rect();
	private RectF rightDrop = new RectF();

	private Rect centerRect = new Rect();
	private Rect backgroundRect = new Rect();

	@Override
	public void draw(Canvas c) {
		// Layout is computed once from the bounds at the first draw, so later bound changes do not
		// move the images. Example: bounds of 400x300 and a 100x80 center image give offsetX 150
		// and offsetY 110.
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
					/ 2;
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

			// The white filler is 12.2 density-scaled pixels wider than the center image on each
			// side and exactly as tall.
			backgroundRect
					.set((int) (offsetX - 12.2
							* density),
							offsetY,
							(int) (centerRect.right + 12.2
									* density),
							centerRect.bottom);

			// The left image is centred vertically in the bounds and sits flush against the center
			// image's left edge; the right image mirrors this on the other side.
			copyBounds(
					leftRect);

			// y is in the middle
			leftRect.top = leftRect.top
					+ (Math.abs(leftRect
							.height()) - Math
							.abs(leftBitmap
									.getHeight())) / 2;

			// x ends at the left edge of the center image
			leftRect.left = offsetX
					- Math.abs(leftBitmap
							.getWidth());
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
			rightRect.top = rightRect.top
					+ (Math.abs(rightRect
							.height()) - Math
							.abs(rightBitmap
									.getHeight())) / 2;

			// x starts at the right edge of the center image
			rightRect.left = offsetX
					+ Math.abs(centerBitmap
							.getWidth());
			rightRect.right =
					rightRect.left
							+ Math.abs(rightBitmap
									.getWidth());
			rightRect.bottom =
					rightRect.top
							+ Math
									.abs(rightBitmap
											.getHeight());

			laidOut = true;
		}

		// Script by frame: 1-8 grow the left circle by 1.7*density each, 9 shrinks it once, 10-26
		// shrink it while it is larger than 12, 10-30 launch and move left ovals, 22-42 launch
		// right ovals, 30-48 grow the right circle by 0.48*density, 49-56 shrink it by
		// 1.7*density, and 57 resets.
		frame = frame + 1;
		if (frame <= 8) {
			radius = (float) (radius + 1.7 * density);
			c.drawCircle(leftRect.centerX(),
					leftRect.centerY(), radius,
					dropPaint);
		} else if (frame == 9) {
			radius = (float) (radius - 1.7 * density);
			c.drawCircle(leftRect.centerX(),
					leftRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 26) {
			// At density 1 the radius ends frame 8 at 13.6 and frame 9 at 11.9, so this shrink
			// never runs; at density 2 the radius goes 27.2, then 25.5, then drops 1.4 per frame
			// until it is 12 or less.
			if (radius > 12) {
				radius = (float) (radius - 0.7
						* density);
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
				radius = (float) (radius + 0.48
						* density);
			}
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 48) {
			radius = (float) (radius + 0.48
					* density);
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else if (frame <= 56) {
			radius = (float) (radius - 1.7 * density);
			c.drawCircle(rightRect.centerX(),
					rightRect.centerY(), radius,
					dropPaint);
		} else {
			// Frame 57 clears the counters, the radius and both ovals so the next draw, frame 1,
			// starts a fresh cycle; peakFrame keeps its value.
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

		// Images are painted after the animated shapes, so the filler and the bitmaps cover any
		// part of a circle or oval that overlaps them.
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

		// repeat...
		if (running) {
			// Removing the task first keeps at most one frame pending, even when something else
			// also triggers a draw.
			handler.removeCallbacks(frameTask);
			handler.postDelayed(frameTask,
					frameDelay);
		}
	}

	/**
	 * Runs on the main looper after frameDelay milliseconds; invalidateSelf asks the drawable's
	 * callback to redraw, which leads to the next draw call.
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

		// A new oval starts every dropEvery frames counted from startFrame (10, 14, 18, 22, 26 and
		// 30 with the arguments used). Its radius is initialDropSize reduced by a tenth per
		// earlier oval, for example 16, 14, 12 for the first three at density 1.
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
			// Between starts the oval moves right by spanA/5 and shrinks, its width scaling by
			// widthPercentage and its height by heightPercentage each frame, while it stays
			// centred on the left image's middle row.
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

		// Once the oval's centre passes the right image's centre, a circle of radius (28 -
		// peakFrame) * 1.3 is drawn there instead; for example, a first arrival at frame 20 gives
		// 10.4.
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

		// Rings start when (frame - 22) is a multiple of 5, that is on frames 22, 27, 32, 37 and
		// 42. Each ring is centred spanB/2 left of the right image's centre, and its radius grows
		// by a twentieth of initialDropSize per earlier ring.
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

			// On each later frame the oval shifts right by spanB/7 and shrinks like the left oval;
			// it is drawn only until its centre passes the right image's centre.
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
		// Walks right along the left bitmap's middle row from its centre, counting pixels until
		// one is neither 0 (fully transparent) nor -1 (opaque white); twice that count becomes
		// spanA. The right bitmap is measured the same way into spanB, then both take the larger
		// value. For example, a coloured pixel 6 to the right of centre gives a span of 12. If no
		// such pixel appears before the right edge, getPixel throws IllegalArgumentException.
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
					this.spanB++;
				}
			}
			startA++;
			this.spanA++;
		}
	}

	/**
	 * Set only in the constructor, so it is available before the first draw.
	 */
	public final int getTotalHeight() {
		return this.totalHeight;
	}
}
