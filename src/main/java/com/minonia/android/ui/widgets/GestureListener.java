/*
 * Turns single-finger gestures into zoom and pan calls on the ZoomableImageView it was built with,
 * then invalidates the view so it redraws. A double tap toggles between zoom 1 and the view's
 * maximum scale, animated around the tap point. Scrolls pan and flings start an animated scroll,
 * but both are ignored while more than one pointer is down or the scale detector is mid-pinch, so
 * a pinch is never also read as a drag.
 */
package com.minonia.android.ui.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final ZoomableImageView view;

    GestureListener(ZoomableImageView imageView) {
        super();
        view = imageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (view.getScale() > 1f) {
            view.zoom = 1f;
        } else {
            view.zoom = view.getMaxScale();
        }
        view.animateZoom(view.zoom, ev.getX(), ev.getY(), 200.f);
        view.invalidate();
        return super.onDoubleTap(ev);
    }

    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dx, float dy) {
        if (ev1 == null || ev2 == null) {
            return false;
        }
        if (ev1.getPointerCount() > 1 || ev2.getPointerCount() > 1) {
            return false;
        }
        if (view.scaleDetector.isInProgress()) {
            return false;
        }
        // Panning only happens while zoomed; at a scale of exactly 1 the scroll is left unhandled.
        if (view.getScale() == 1f) {
            return false;
        }

        view.translate(-dx, -dy);
        view.invalidate();
        return super.onScroll(ev1, ev2, dx, dy);
    }

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float vX, float vY) {

        if (ev1 == null || ev2 == null) {
            return false;
        }
        if (ev1.getPointerCount() > 1 || ev2.getPointerCount() > 1) {
            return false;
        }
        if (view.scaleDetector.isInProgress()) {
            return false;
        }

        float deltaX = ev2.getX() - ev1.getX();
        float deltaY = ev2.getY() - ev1.getY();
        float threshold = 800;
        if (Math.abs(vX) > threshold || Math.abs(vY) > threshold) {
            // Half the finger's travel between the two events is animated over 300, e.g. a
            // 400-pixel swipe scrolls by 200.
            view.animateScroll(deltaX / 2, deltaY / 2, 300);
            view.invalidate();
        }

        return super.onFling(ev1, ev2, vX, vY);
    }

}
