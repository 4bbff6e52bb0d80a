/*
 * Extends a view flipper so that, after the children are drawn, two edge glow effects are painted
 * on top, one along the left side and one along the right. The effects are drawn only while a
 * listener is present and each is still animating; with no listener both are finished instead.
 * Each draw pass asks for another frame while either effect reports it is still running.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper {
	private final EdgeEffectCompat startEdgeEffect;
    private final EdgeEffectCompat endEdgeEffect;
    private final int touchSlop;
    /**
     * Gates edge-effect drawing: draw() paints the effects only while this is non-null.
     */
    private CustomViewFlipper.ViewListener listener;

    private int activeIndex = -1;

    /**
     * A listener interface implemented by the creator of the view who wants
     * to receive motion information.
     */
    public interface ViewListener {
        void onTouchEvent(MotionEvent event);
    }

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		startEdgeEffect = new EdgeEffectCompat(context);
        endEdgeEffect = new EdgeEffectCompat(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled paging touch slop: the distance in pixels a touch must travel before it counts as
        // a paging drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        // lets draw() run so the edge effects get painted
        setWillNotDraw(false);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Children are drawn first so the glow lands on top of them.
		super.draw(canvas);
		
		boolean needsInvalidate = false;		
        // Draw start effect.
        if (listener != null) {
            if (!startEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();
                final int width = getWidth();

                // Rotating 270 degrees turns the effect's top edge to the view's left side;
                // setSize gets the content height as the effect's width because the axes are
                // swapped.
                canvas.rotate(270);
                canvas.translate(-height + getPaddingTop(), 0);
                startEdgeEffect.setSize(height, width);
                if (startEdgeEffect.draw(canvas)) {
                    needsInvalidate = true;
                }
                canvas.restoreToCount(restoreCount);
            }

            // Draw end effect.
            if (!endEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                // Rotating 90 degrees and shifting by the view width puts the effect along the
                // right side.
                canvas.rotate(90);
                canvas.translate(-getPaddingTop(), -width);
                endEdgeEffect.setSize(height, width);
                if (endEdgeEffect.draw(canvas)) {
                    needsInvalidate = true;
                }
                canvas.restoreToCount(restoreCount);
            }
        } else {
            startEdgeEffect.finish();
            endEdgeEffect.finish();
        }

        // An effect's draw returns true while it is still animating, so invalidating here keeps
        // frames coming until both fade out.
        if (needsInvalidate) {
            invalidate();
        }
	}
}
