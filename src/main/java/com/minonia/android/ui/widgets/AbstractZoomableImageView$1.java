/*
 * Animates a pan of the view by targetX, targetY over duration milliseconds along the easeOut
 * curve. Each run computes the total eased offset for the elapsed time and applies only the change
 * since the previous run. It then reposts itself on the view's handler until the full duration has
 * passed. The last run applies computeFitOffset's correction so the image ends centred or without
 * edge gaps.
 */
package com.minonia.android.ui.widgets;

import android.graphics.RectF;

class AbstractZoomableImageView$1 implements Runnable {
    final AbstractZoomableImageView view;
    final float duration;
    final long startTime;
    final float targetX;
    final float targetY;
    float lastX;
    /**
     * Total offset already applied; applyScroll takes relative deltas, so each step subtracts it.
     */
    float lastY;

    AbstractZoomableImageView$1(AbstractZoomableImageView zoomableImageView,
        float duration, long startTime, float targetX, float targetY) {
        view = zoomableImageView;
        this.duration = duration;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        lastX = 0.0f;
        lastY = 0.0f;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Capping at duration makes the last step land exactly on the target: at 150 of 300 ms
        // easeOut gives 0.875 of the target.
        float currentMs = Math.min(duration, (float)(now - startTime));
        float tempX = AbstractZoomableImageView.easeOut(currentMs, 0, targetX, duration);
        float tempY = AbstractZoomableImageView.easeOut(currentMs, 0, targetY, duration);
        view.applyScroll(tempX - lastX, tempY - lastY);
        lastX = tempX;
        lastY = tempY;
        if (currentMs < duration) { 
            view.handler.post(this); 
        } else {
            RectF bounds = view.computeFitOffset(true, true);
            if(bounds.left != 0 || bounds.top != 0) {
                view.scrollBy(bounds.left, bounds.top);
            }
        }
    }
}
