/*
 * Watches every layout pass of an activity's content view and infers an on-screen keyboard from
 * how much of the root view's height lies outside the visible window frame. It reports only
 * changes: it copies the new state into KeyboardVisibility.keyboardShown, then calls the listener.
 */
package com.jalvanex.qiyubrowser.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {
    final Activity activity;
    final View view;
    final KeyboardVisibility.OnKeyboardVisibilityListener listener;
    private final Rect visibleFrame;
    private final int thresholdPx;
    private boolean keyboardVisible;

    KeyboardLayoutListener(Activity activity, View view,
                           KeyboardVisibility.OnKeyboardVisibilityListener listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        visibleFrame = new Rect();
        thresholdPx = Math.round(DensityUtil.dip2px(activity, KeyboardVisibility.keyboardThresholdDp));
        keyboardVisible = false;
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(visibleFrame);
        // For example, with a 1920 px root view and a 1200 px visible frame, the 720 px gap
        // exceeds a 300 px threshold, so the keyboard counts as shown.
        boolean isVisible = view.getRootView().getHeight() - visibleFrame.height() > thresholdPx;
        if (isVisible != keyboardVisible) {
            keyboardVisible = isVisible;
            KeyboardVisibility.keyboardShown = isVisible;
            listener.onVisibilityChanged(isVisible);
        }
    }
}
