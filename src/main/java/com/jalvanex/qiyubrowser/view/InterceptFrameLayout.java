package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jalvanex.qiyubrowser.MainActivity;

public class InterceptFrameLayout extends FrameLayout {
	public InterceptFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the tab manager is shown, every touch is taken by this layout and its children get
		// none.
		return MainActivity.tabManagerShown;
	}
}
