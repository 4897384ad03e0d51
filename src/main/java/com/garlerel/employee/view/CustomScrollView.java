package com.garlerel.employee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off, e.g. while a finger is on a horizontal pager
 * inside it.
 */
public class CustomScrollView extends ScrollView {

	private boolean mScroll = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false stops the view from scrolling until it is set back to true.
	 */
	public void setScroll(boolean scroll) {
		mScroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScroll && super.onTouchEvent(ev);
	}
}
