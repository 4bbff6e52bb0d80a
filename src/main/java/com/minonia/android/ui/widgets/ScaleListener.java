/*
 * Turns pinch steps into zoom: the stored zoom times the detector's factor is clamped between 0.9
 * and the maximum scale, applied around the focus point, stored back, and the view redraws.
 */
package com.minonia.android.ui.widgets;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final ZoomableImageView view;

    ScaleListener(ZoomableImageView imageView) {
        super();
        view = imageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        float scaleFactor = view.zoom * d.getScaleFactor();
        float z = Math.min(view.getMaxScale(), Math.max(scaleFactor, .9f));
        view.zoomAt(z, d.getFocusX(), d.getFocusY());
        view.zoom = Math.min(view.getMaxScale(), Math.max(z, .9f));
        view.mode = 1;
        view.invalidate();
        return true;
    }
}
