/*
 * A FrameLayout that, while the menu popup or the tab popup is showing, takes the next touch to
 * close that popup instead of passing it to its children.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.manager.TabWindowManager;

public class CustomFrameLayout extends FrameLayout{

	public CustomFrameLayout(Context context) {
		super(context);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The menu is checked first; the tab popup closes only when no menu shows, and returning
		// true keeps that touch from children.
		if(MenuPopupWindow.isMenuShow){
			MenuPopupWindow.getInstance(MainActivity.instance).dismisMenuPopup();
			return true;
		}else {
			TabWindowManager tabManager = MainActivity.instance.getTabManager();
			if (tabManager.isPopupShowing()) {
				tabManager.hidePopup();
				return true;
			}
		}
		return false;
	}

}
