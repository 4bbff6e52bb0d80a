/*
 * An ImageView base class that shows a bitmap through a matrix built from two parts: fitMatrix
 * fits and centres the bitmap in the view, and userMatrix holds the user's zoom and pan. onLayout
 * rebuilds fitMatrix from the view and bitmap sizes. The zoom and scroll methods change
 * userMatrix, apply the combined matrix, then pull the image back so it is centred where smaller
 * than the view and leaves no gap at its edges where larger. Animations run as Runnables posted to
 * handler. Subclasses implement onScaleChanged.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public abstract class AbstractZoomableImageView extends ImageView {
    protected Bitmap bitmap;

    protected Matrix fitMatrix   = new Matrix();
    protected Matrix userMatrix  = new Matrix();
    /**
     * Scratch matrix reused by every computeImageMatrix call, so a returned value is overwritten
     * by the next call.
     */
    protected final Matrix combinedMatrix = new Matrix();

    protected Handler  handler       = new Handler();
    /**
     * Runs once at the next layout, after viewWidth and viewHeight have been updated.
     */
    protected Runnable pendingAction = null;

    /**
     * Upper bound on userMatrix's scale in zoomAt; setImageBitmap recomputes it.
     */
    protected float maxScale = 2F;

    protected final float[] matrixValues = new float[9];

    /**
     * Stay at -1 until the first layout.
     */
    protected int viewWidth  = -1;
    protected int viewHeight = -1;

    protected RectF bitmapRect = new RectF();
    protected RectF viewRect   = new RectF();

    protected boolean needsInitialFit = true;
    protected boolean useRectFit      = false;

    public AbstractZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        // CENTER until a bitmap is set; setImageBitmap switches to MATRIX.
        setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the superclass is reported as an unhandled event.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth  = right  - left;
        viewHeight = bottom - top;

        // Clearing the field before running lets the action set a new pendingAction for the
        // following layout.
        Runnable action = pendingAction;
        if (action != null) {
            pendingAction = null;
            action.run();
        }

        if (bitmap != null) {
            if (!useRectFit) {
                float dx;
                float dy;
                float scaleX;
                float scaleY;

                float vw  = (float) getWidth();
                float vh  = (float) getHeight();
                float iw  = (float) bitmap.getWidth();
                float ih  = (float) bitmap.getHeight();
                float tmp;

                // Uniform scale by the smaller ratio, then centring: view 1080x1920 with bitmap
                // 2000x1000 gives scale 0.54, image 1080x540, dx 0, dy 690.
                fitMatrix.reset();
                scaleX = vw / iw;
                scaleY = vh / ih;
                tmp = Math.min(scaleX, scaleY);
                scaleX = tmp;
                scaleY = tmp;

                // Center the image
                dy = (vh - (scaleY * ih)) * 0.5F;
                dx = (vw - (scaleX * iw)) * 0.5F;

                fitMatrix.postScale(scaleX, scaleY);
                fitMatrix.postTranslate(dx, dy);
            } else {
                int bmwidth = bitmap.getWidth();
                int bmheight = bitmap.getHeight();
                int vwidth = getWidth();
                int vheight = getHeight();

                bitmapRect.set(0, 0, bmwidth, bmheight);
                // A bitmap that fits keeps its size and is centred, so 100x50 in 400x300 gives
                // viewRect (150,125,250,175); a larger one shrinks by the smaller ratio, so
                // 800x600 in 400x400 becomes 400x300 at offset (0,50).
                if(bmwidth <= vwidth && bmheight <= vheight) {
                    int xOffset = (vwidth - bmwidth) / 2;
                    int yOffset = (vheight - bmheight) / 2;
                    viewRect.set(xOffset, yOffset, xOffset + bmwidth, yOffset + bmheight);
                } else {
                    double rw = (vwidth / ((double)bmwidth));
                    double rh = (vheight / ((double)bmheight));
                    double r = Math.min(rw, rh);
                    int newwidth = (int) (bmwidth * r);
                    int xOffset = (vwidth - newwidth) / 2;
                    int newheight = (int) (bmheight * r);
                    int yOffset = (vheight - newheight) / 2;
                    viewRect.set(xOffset, yOffset, newwidth + xOffset, newheight + yOffset);
                }
                fitMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
            }
            setImageMatrix(computeImageMatrix());
        }

    }

    private Matrix computeImageMatrix() {
        combinedMatrix.set(fitMatrix);
        // postConcat applies the user transform after the fit, so userMatrix translations are in
        // view pixels.
        combinedMatrix.postConcat(userMatrix);
        return combinedMatrix;
    }

    /**
     * Returns null with no bitmap; otherwise a new rect of the bitmap's on-screen bounds under the
     * combined matrix.
     */
    private RectF getDisplayedRect() {
        if (bitmap == null) return null;
        Matrix m = computeImageMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * userMatrix only gets scales and translations here, so its x scale is the zoom relative to
     * the fitted size, with 1 meaning fitted.
     */
    public final float getCurrentScale() {
        userMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void clampTranslation(boolean isX, boolean isY) {
        if (bitmap == null) return;
        RectF r = computeFitOffset(true, true);
        if (r.left != 0 || r.top != 0) {
            translateBy(r.left, r.top);
        }
    }

    /**
     * Computes the offset that centers the image on each requested axis where
     * it is smaller than the view, or otherwise closes any gap between the
     * image edges and the view edges. The offset is returned in left/top.
     */
    protected final RectF computeFitOffset(boolean scrollHorizontally, boolean scrollVertically) {
        if (bitmap == null) return new RectF(0, 0, 0, 0);

        RectF rect = getDisplayedRect();
        float height = rect.height();
        float width = rect.width();

        float deltaY = 0;
        if (scrollVertically) {
            // Smaller images are centred, and larger ones have the gap at top or bottom closed:
            // viewport 1000 with height 600 and top 100 gives deltaY = 200 - 100 = 100.
            int viewportHeight = getHeight();
            if (height < viewportHeight) {
                deltaY = (viewportHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewportHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        float deltaX = 0;
        if (scrollHorizontally) {
            int viewportWidth = getWidth();
            if (width < viewportWidth) {
                deltaX = (viewportWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewportWidth) {
                deltaX = viewportWidth - rect.right;
            }
        }

        return new RectF(deltaX, deltaY, 0, 0);
    }

    /**
     * Applies a delta translation immediately (no animation, no bounce-back).
     */
    private void translateBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        setImageMatrix(computeImageMatrix());
    }

    /**
     * Applies a zoom centred at (focusX, focusY) in view-space coordinates.
     */
    protected final void zoomAt(float scale, float focusX, float focusY) {
        // The cap applies to the total user scale, which is then turned into a factor relative to
        // the current one: current 1.5, request 3, max 2 gives postScale by 2/1.5 ≈ 1.333.
        scale = scale > maxScale ? maxScale : scale;
        scale = scale / getCurrentScale();
        userMatrix.postScale(scale, scale, focusX, focusY);
        setImageMatrix(computeImageMatrix());
        // The callback receives the new scale before clamping, which only translates.
        onScaleChanged(getCurrentScale());
        // Needed because zooming out can leave the image off-centre or with gaps at its edges.
        clampTranslation(true, true);
    }

    /**
     * Scrolls the view by (dx, dy) pixels and clamps the result.
     * No bounce-back animation is performed.
     */
    public final void scrollBy(float dx, float dy) {
        applyScroll(dx, dy);
    }

    /**
     * Core scroll implementation: clamps the (dx, dy) delta against the
     * current image bounds and applies the result immediately.
     */
    protected final void applyScroll(float dx, float dy) {
        // With no bitmap the rect is null and clampOffset leaves the delta unchanged.
        RectF rect = getDisplayedRect();
        RectF delta = new RectF(dx, dy, 0, 0);
        clampOffset(rect, delta);
        translateBy(delta.left, delta.top);
        clampTranslation(true, true);
    }

    /**
     * Mutates {@code delta} in place so that the image edges are not dragged
     * past the view edges.
     */
    private void clampOffset(RectF imageRect, RectF delta) {
        if (imageRect == null) {
            return;
        }

        float viewWidth  = getWidth();
        float viewHeight = getHeight();

        // An axis on which the image lies wholly inside the view gets no movement.
        if (imageRect.top >= 0 && imageRect.bottom <= viewHeight) {
            delta.top = 0;
        }
        if (imageRect.left >= 0 && imageRect.right <= viewWidth) {
            delta.left = 0;
        }
        // A move that would pull the top edge to 0 or below it, on an image taller than the view,
        // is cut so the top lands at 0: top -30, bottom 1200, view 1000, dy 50 gives dy 30.
        if ((imageRect.top + delta.top >= 0 && imageRect.bottom > viewHeight)) {
            delta.top = (int) (0 - imageRect.top);
        }
        if (imageRect.bottom + delta.top <= (viewHeight - 0) && imageRect.top < 0) {
            delta.top = (int) ((viewHeight - 0) - imageRect.bottom);
        }
        // The horizontal checks test only the moved edge; when both hold, the right-edge rule runs
        // last and wins, and the int casts drop fractions.
        if (imageRect.left + delta.left >= 0) {
            delta.left = (int) (0 - imageRect.left);
        }
        if (imageRect.right + delta.left <= (viewWidth - 0)) {
            delta.left = (int) ((viewWidth - 0) - imageRect.right);
        }
    }

    /**
     * Animates a pan from the current position by (targetX, targetY) using an
     * ease-out curve over 300 ms.
     */
    protected final void animatePan(float targetX, float targetY, float velocity) {
        // Fixed 300 ms duration; posting means the first step runs on a later handler message, not
        // during this call.
        final float d = 300F;
        final long startTime = System.currentTimeMillis();

        handler.post(new AbstractZoomableImageView$1(this, d, startTime, targetX, targetY));
    }

    /**
     * Animates a zoom from the current scale to {@code targetScale}, centred
     * at (focusX, focusY).
     */
    protected final void animateZoom(final float targetScale,
                                     float focusX,
                                     float focusY,
                                     float duration) {
        final long startTime = System.currentTimeMillis();
        final float d          = 200F;
        // Scale change per millisecond over 200 ms: from 1 to 2 this is 0.005 per ms.
        final float delta      = (targetScale - getCurrentScale()) / d;
        final float startScale = getCurrentScale();

        handler.post(new AbstractZoomableImageView$2(this, d, startTime, startScale, delta, focusX, focusY));
    }

    /**
     * Ease-out cubic easing function.
     *
     * @param type     current time within the animation (0 … duration)
     * @param start    ignored; the curve always starts at 0
     * @param end      end value
     * @param duration total animation duration
     * @return         interpolated value
     */
    public static float easeOut(float type, float start, float end, float duration) {
        // t runs from -1 to 0, so t³+1 rises from 0 to 1, fast at first and slow at the end;
        // halfway it is 0.875.
        float t = type / duration - 1;
        return end * (t * t * t + 1) + 0.0F;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Both flags are false from here on, so the check below always resets userMatrix and
        // switches to MATRIX.
        needsInitialFit = false;
        useRectFit      = false;

        super.setImageBitmap(bm);

        Drawable d = this.getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        bitmap = bm;

        // Three times the larger ratio of bitmap size to view size: 2000x1000 in a 1000x1000 view
        // gives max(2,1)*3 = 6; with no bitmap the value is 2.
        float scale = bitmap == null
            ? 2F
            : Math.max(
                (float) bitmap.getWidth()  / viewWidth,
                (float) bitmap.getHeight() / viewHeight) * 3F;
        // With a bitmap, a value below the current maxScale keeps the current one, so loading a
        // bitmap never lowers the cap.
        maxScale = bitmap != null && scale < maxScale ? maxScale : scale;

        if (!useRectFit || needsInitialFit) {
            userMatrix.reset();
            setImageMatrix(computeImageMatrix());
            setScaleType(ImageView.ScaleType.MATRIX);
        } else {
            setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public final float getMaxScale() {
        return maxScale;
    }

    /**
     * Called with userMatrix's scale after each zoomAt, before the translation is clamped.
     */
    protected abstract void onScaleChanged(float scale);
}
