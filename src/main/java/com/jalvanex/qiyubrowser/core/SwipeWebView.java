/*
 * WebView that adds up vertical scrolling during each touch gesture and, when the finger lifts,
 * asks the hosting MainActivity to slide its bars out or in. ACTION_DOWN resets the total,
 * onScrollChanged adds each vertical change, and ACTION_UP compares the total with a shared
 * threshold. It also holds a domain flag, a domain colour and an optional BrowserWindow for
 * callers to read.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.util.AppConstants;

public class SwipeWebView extends WebView {

    public boolean scrollLocked;
    public boolean isIthomeDomain() {
        return ithomeDomain;
    }

    public void setIsIthomeDomain(boolean ithomeDomain) {
        this.ithomeDomain = ithomeDomain;
    }

    public int getDomainColor() {
        return domainColor;
    }

    public void setDomainColor(int domainColor) {
        this.domainColor = domainColor;
    }

    private boolean ithomeDomain;
    private int domainColor;
    private float scrollDelta;
    /**
     * Every constructor casts its context to MainActivity, so building this view from any other
     * context throws ClassCastException.
     */
    private MainActivity activity;
    /**
     * Only the BrowserWindow constructor sets this; the other constructors leave it null, so
     * getBrowserWindow returns null for views built with them.
     */
    private BrowserWindow browserWindow;

    public SwipeWebView(Context context) {
        super(context);
        activity = (MainActivity) context;
    }

    public SwipeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (MainActivity) context;
    }

    public SwipeWebView(Context context, BrowserWindow browserWindow) {
        super(context);
        activity = (MainActivity) context;
        this.browserWindow = browserWindow;
    }

    public SwipeWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        activity = (MainActivity) context;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from zero, so scrolling before the press does not affect
                // this gesture's decision.
                scrollDelta = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Scroll distance accumulated during this gesture decides which bars to toggle
                if (scrollDelta > AppConstants.scrollThreshold) {
                    // For example, with a threshold of 50, scrolling the content down by 80 pixels
                    // slides the bars out, scrolling back up 80 slides them in, and 30 either way
                    // does nothing.
                    activity.slideBarsOut();
                } else if (scrollDelta < -AppConstants.scrollThreshold) {
                    activity.slideBarsIn();
                }
                break;
        }

        // The event always goes on to WebView's own handling, so scrolling and clicks still work
        // whichever way the bars move.
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The change is positive when the view scrolls toward the bottom of the page (t grows) and
        // negative toward the top; scrolls not caused by touch are counted too.
        scrollDelta += t - oldt;
    }

    public BrowserWindow getBrowserWindow() {
        return browserWindow;
    }
}
