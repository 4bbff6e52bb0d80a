package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view zoomed by pinch and double tap and panned by scroll and fling.
 */
public class ZoomableImageView extends AbstractZoomableImageView {

    float zoom = 1f;
    /** Set to 1 by a pinch. */
    int mode;
    private final GestureDetector gestureDetector;
    final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    public final float getScale() {
        return getCurrentScale();
    }

    final void translate(float dx, float dy) {
        scrollBy(dx, dy);
    }

    final void animateScroll(float dx, float dy, float duration) {
        animatePan(dx, dy, duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onScaleChanged(float scale) {
        zoom = scale;
    }
}
