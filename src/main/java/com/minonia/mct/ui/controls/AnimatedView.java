/*
 * Image view that builds an AnimatedDropsDrawable from three drawable resources, a colour resource
 * and the screen density, then installs it through a main-looper post.
 */
package com.minonia.mct.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minonia.mct.sdk.R;

public class AnimatedView extends ImageView {
	private Handler handler;
	AnimatedDropsDrawable drawable;
	private int delay;

	public AnimatedView(Context context) {
		super(context);
	}

	public AnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void startAnimation(
			int visibility) {
		handler =
				new Handler(Looper
						.getMainLooper());
		// Frame delay in milliseconds passed to the drawable, so the animation advances one frame
		// per second.
		delay = 1000;

		Bitmap leftDrop =
				BitmapFactory.decodeResource(
						getResources(),
						R.drawable.l);
		Bitmap rightDrop =
				BitmapFactory.decodeResource(
						getResources(),
						R.drawable.m);
		Bitmap centerImage =
				BitmapFactory.decodeResource(
						getResources(),
						R.drawable.k);
		int dropColor =
				getResources().getColor(
						R.color.b);
		float density =
				getResources()
						.getDisplayMetrics().density;
		drawable =
				new AnimatedDropsDrawable(
						leftDrop,
						rightDrop,
						centerImage,
						delay,
						dropColor,
						density);
		// The image is set through a main-looper post, so the view change happens on the UI
		// thread; each call decodes the bitmaps again and builds a fresh drawable.
		handler.post(new AnimatedView$1(this));
	}

	public final void stopAnimation() {
		if (drawable != null) {
		drawable.stop();
		}
	}

	/**
	 * Valid only after startAnimation has created the drawable; before that, drawable is null.
	 */
	public final int getTotalHeight() {
		return drawable.getTotalHeight();
	}
}
