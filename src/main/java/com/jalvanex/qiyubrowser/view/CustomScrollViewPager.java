package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose touch paging can be switched off; while it is off, swipes neither page nor
 * reach the pager, and the pages underneath still get their touches.
 */
public class CustomScrollViewPager extends ViewPager {

	private boolean scrollable = true;

	public CustomScrollViewPager(Context context) {
		super(context);
	}

	public CustomScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When off, super is never called. The pager starts no drag, and returning false lets the
		// children keep the touch.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When off, the pager ignores touches that reach it directly, so it cannot page either.
		return scrollable && super.onTouchEvent(ev);
	}
}
