/*
 * Movement method that reacts only to touches on a link. Key, trackball, generic-motion, focus and
 * selection handling are all no-ops that return false. onTouchEvent turns a down or up touch into
 * a text offset and checks for a ClickableSpan, or failing that an ImageSpan, at that offset. On a
 * hit it consumes the event, and calls the abstract onLinkClick only on the up event. Subclasses
 * supply onLinkClick.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class SingleLinkClickMovementMethod implements MovementMethod{

	@Override
	public void initialize(TextView widget, Spannable text) {

	}

	@Override
	public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
		return false;
	}

	@Override
	public void onTakeFocus(TextView widget, Spannable text, int direction) {

	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		final int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates to layout coordinates: subtract padding, then add scroll.
			// For example, touch x 50 with left padding 10 and scrollX 0 gives layout x 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Spans are looked up at a single offset, so only the character under the finger
			// counts.
			boolean linkHit = buffer.getSpans(off, off, ClickableSpan.class).length > 0;
			if (!linkHit) {
				linkHit = buffer.getSpans(off, off, ImageSpan.class).length > 0;
			}
			if (linkHit) {
				if (action == MotionEvent.ACTION_UP) {
					onLinkClick();
				}

				// Both down and up are consumed on a link, but only up triggers the click.
				return true;
			}
		}
		// Other actions, and touches that miss every span, return false and are not consumed here.
		return false;
	}

	@Override
	public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
		return false;
	}

	@Override
	public boolean canSelectArbitrarily() {
		return false;
	}

	protected abstract void onLinkClick();

}
