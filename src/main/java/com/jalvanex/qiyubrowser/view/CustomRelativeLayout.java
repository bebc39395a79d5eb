/*
 * Wraps a RelativeLayout that, while the menu popup is flagged as shown, takes a touch to dismiss
 * that menu instead of passing it on to its children.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jalvanex.qiyubrowser.MainActivity;

public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch while the menu is open only closes the menu
        boolean result = false;
        if(MenuPopupWindow.isMenuShow){
            MenuPopupWindow.getInstance(MainActivity.instance).dismisMenuPopup();
            // Returning true sends the rest of the gesture to this layout, and the children get a
            // cancel event.
            result = true;
        }
        return result;
    }
}
