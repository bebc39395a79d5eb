/*
 * Detects the soft keyboard opening and closing on every global layout pass. It compares the root
 * view height with the window's visible frame and reports changes through the abstract
 * onKeyboardStateChanged, which subclasses implement.
 */
package com.jalvanex.qiyubrowser.parser;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalvanex.qiyubrowser.util.ScreenUtil;

public abstract class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Height from ScreenUtil.getStatusBarHeight. It is subtracted from the hidden gap before the
     * gap counts as keyboard.
     */
    private final int baselineHeight;
    private boolean keyboardOpen;
    private int keyboardHeight;
    private View contentView;

    public KeyboardVisibilityListener(Context context, View contentView) {
        this.baselineHeight = ScreenUtil.getStatusBarHeight(context);
        this.contentView = contentView;
    }

    public abstract void onKeyboardStateChanged(boolean opened, int keyboardHeight);

    @Override
    public void onGlobalLayout() {
        View rootView = contentView.getRootView();
        int actualHeight = rootView.getHeight();
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        // Hidden part of the root view. For example, a root of 1920, a visible frame of 1100 and a
        // baseline of 60 give 860, so keyboardHeight becomes 800.
        int remainHeight = actualHeight - visibleHeight;
        if (remainHeight > baselineHeight) {
            keyboardHeight = remainHeight - baselineHeight;
        }
        if (keyboardOpen) {
            // Reports closed only once the gap drops to baseline plus 150 or less, so small layout
            // shifts don't toggle the state. keyboardHeight keeps its last value here.
            if (remainHeight <= baselineHeight + 150) {
                keyboardOpen = false;
                onKeyboardStateChanged(false, keyboardHeight);
            }
        } else {
            // Opening needs more than 150 beyond the baseline.
            if (remainHeight > baselineHeight && keyboardHeight > 150) {
                keyboardOpen = true;
                onKeyboardStateChanged(true, keyboardHeight);
            }
        }
    }
}
