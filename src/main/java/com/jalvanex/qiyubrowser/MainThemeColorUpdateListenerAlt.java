/*
 * Per-frame update that paints the toolbar, and any non-null statusBarTint, with the animated
 * color int. The window's status and navigation bars get the same color only on Lollipop and
 * later, where setStatusBarColor and setNavigationBarColor are available.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.Window;

class MainThemeColorUpdateListenerAlt implements ValueAnimator.AnimatorUpdateListener {
    final Window window;
    final MainActivity activity;

    MainThemeColorUpdateListenerAlt(MainActivity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int color = (int) valueAnimator.getAnimatedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.setStatusBarColor(color);
            this.window.setNavigationBarColor(color);
        }
        this.activity.toolbar.setBackgroundColor(color);
        if (null != this.activity.statusBarTint)
            this.activity.statusBarTint.setStatusBarTintColor(color);
    }
}
