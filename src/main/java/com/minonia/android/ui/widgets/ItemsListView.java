/*
 * A list view that passes every touch event to a gesture detector, with the list itself as gesture
 * listener, before normal list handling. An IllegalArgumentException thrown while handling or
 * intercepting a touch is caught and reported as an unhandled event. Each gesture callback returns
 * false or nothing, so the detector never changes what the list does.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ItemsListView extends ListView implements GestureDetector.OnGestureListener {

	public interface OnListViewActionListener {
		public boolean onTouchEvent(MotionEvent ev);
		public boolean onInterceptTouchEvent(MotionEvent ev);
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	}

	private final GestureDetector gestureDetector;
	/**
	 * Registered action listeners; the gesture callbacks walk this list while holding its lock.
	 */
	private final List<OnListViewActionListener> actionListeners = new ArrayList<OnListViewActionListener>();

	public ItemsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}

	public ItemsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		try {
			// The detector sees the event first; its return value is dropped, so the list still
			// receives every event.
			gestureDetector.onTouchEvent(ev);
			retVal = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The exception is swallowed and the touch reported as not handled instead of
			// propagating to the caller.
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		try {
			retVal = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (actionListeners) {
			for (OnListViewActionListener listener:actionListeners) {
				Math.abs(velocityY);
			} 
			return false;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		synchronized (actionListeners) {
			for (OnListViewActionListener listener:actionListeners) {
			} 
			return false;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
