package com.minonia.android.ui.widgets;

/**
 * Zoom animation that reposts itself on the view's handler until the duration has elapsed.
 */
class AbstractZoomableImageView$2 implements Runnable {
    final AbstractZoomableImageView view;
    final float duration;
    final long startTime;
    final float startScale;
    final float delta;
    final float focusX;
    final float focusY;

    AbstractZoomableImageView$2(AbstractZoomableImageView zoomableImageView, float duration, long startTime,
            float startScale, float delta, float focusX, float focusY) {
        view = zoomableImageView;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.delta = delta;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public void run() {
        float currentMs = Math.min(duration, (float) (System.currentTimeMillis() - startTime));
        view.zoomAt(startScale + delta * currentMs, focusX, focusY);
        if (currentMs < duration) {
            view.handler.post(this);
        }
    }
}
