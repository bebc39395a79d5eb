/*
 * Per-frame update that applies an animated color int to the toolbar background and, when the
 * activity has one, to its statusBarTint. On Lollipop and later it also colors the system status
 * and navigation bars, because those window calls only exist from that level.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.Window;

class MainThemeColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final Window window;
    final MainActivity activity;

    MainThemeColorUpdateListener(MainActivity activity, Window window) {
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
