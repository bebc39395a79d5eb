/*
 * A SwipeRefreshLayout that lets pull-to-refresh start only when all of these hold: the
 * "swipeRefresh" preference is on, the current tab is not the home page, its web view is at the
 * top and allows pulling, and the finger has moved at least 550 px vertically since the down. In
 * every other case it returns false, so the web view keeps the touch. It depends on
 * MainActivity.instance being set.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.core.BrowserWebView;
import com.jalvanex.qiyubrowser.util.PrefsStore;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private float mPrev;

    public MySwipeRefreshLayout(Context context,AttributeSet attrs) {
        super(context,attrs);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!(boolean) PrefsStore.getPref(MainActivity.instance, "swipeRefresh", false))
            return false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // While the setting is on, the down event also reaches super, so its own gesture
                // tracking starts from this point.
                mPrev = MotionEvent.obtain(event).getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!(boolean) PrefsStore.getPref(MainActivity.instance, "swipeRefresh", false))
                    return false;
                if (MainActivity.instance.getTabManager().isHomePage())
                    return false;
                // Assumes any non-home tab view is a BrowserWebView; any other type throws
                // ClassCastException.
                BrowserWebView contentView = (BrowserWebView) MainActivity.instance.getTabManager().getCurrentView();
                if (contentView.getScrollY()>0)
                    return false;
                if (!contentView.canPullToRefresh())
                    return false;
                float curY = event.getY();
                float dy = curY - mPrev;
                // The value is absolute, so upward travel counts too. For example, a down at 100
                // and a move at 500 gives 400, which is below 550, so the touch stays with the web
                // view.
                if (Math.abs(dy)<550)
                    return false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
