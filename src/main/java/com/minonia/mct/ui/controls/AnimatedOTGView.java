package com.minonia.mct.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minonia.mct.sdk.R;

/**
 * The USB cable transfer animation: drops between the two phones and down the cable.
 */
public class AnimatedOTGView extends ImageView {
	AnimatedOTGDropsDrawable drawable;

	public AnimatedOTGView(Context context) {
		super(context);
	}

	public AnimatedOTGView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedOTGView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Starts the animation with one frame every frameDelay ms. */
	public final void startAnimating(int frameDelay) {
		Bitmap leftDrop = BitmapFactory.decodeResource(getResources(), R.drawable.l);
		Bitmap rightDrop = BitmapFactory.decodeResource(getResources(), R.drawable.m);
		Bitmap centerImage = BitmapFactory.decodeResource(getResources(), R.drawable.k);
		drawable = new AnimatedOTGDropsDrawable(leftDrop, rightDrop, centerImage, leftDrop, frameDelay,
				getResources().getColor(R.color.b), getResources().getDisplayMetrics().density);
		new Handler(Looper.getMainLooper()).post(new AnimatedOTGView$1(this));
	}
}
