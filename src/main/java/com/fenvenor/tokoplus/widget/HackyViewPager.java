/*
 * A ViewPager that can be locked so it ignores touches, leaving every gesture to its child. It
 * also swallows IllegalArgumentException from touch interception.
 */
package com.fenvenor.tokoplus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// The full-screen viewer's pager: can be locked, and survives PhotoView's touch errors inside a ViewPager
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			// While locked, the child gets the whole gesture.
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Treated as not intercepting, so the event goes on to the child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, touches are reported unhandled and paging stops.
		return !isLocked && super.onTouchEvent(event);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
