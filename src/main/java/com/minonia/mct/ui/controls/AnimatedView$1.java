/*
 * Posted by AnimatedView.startAnimation; when run, it shows the view's newly built drawable as its
 * image.
 */
package com.minonia.mct.ui.controls;

class AnimatedView$1
		implements Runnable {
	AnimatedView$1(
			AnimatedView animatedview) {
		super();
		view = animatedview;
	}

	@Override
	public void run() {
		view.setImageDrawable(view.drawable);
	}

	final AnimatedView view;
}
