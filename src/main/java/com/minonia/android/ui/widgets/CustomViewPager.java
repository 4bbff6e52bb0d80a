/*
 * Adds a lock to a view pager: while swipeLocked is true, touch paging stops.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean swipeLocked = false;
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch without handing it to the pager, so no swipe starts.
		if(swipeLocked)
			return true;
		else 
			return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Never intercepting while locked leaves touches with the child pages.
		if(swipeLocked)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public int getCurrentItem() {
		return super.getCurrentItem();
	}

}
