/*
 * Runnable that, when run, sets the given AnimatedOTGView's drawable field as that view's image.
 */
package com.minonia.mct.ui.controls;

class AnimatedOTGView$1
		implements Runnable {
	AnimatedOTGView$1(
			AnimatedOTGView animatedotgview) {
		super();
		view = animatedotgview;
	}

	@Override
	public void run() {
		view.setImageDrawable(view.drawable);
	}

	final AnimatedOTGView view;
}
