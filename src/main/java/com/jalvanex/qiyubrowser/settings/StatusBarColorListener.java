/*
 * Animator listener that applies each animated color to the window bars and the fragment's title
 * bar.
 */
package com.jalvanex.qiyubrowser.settings;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.Window;

class StatusBarColorListener implements ValueAnimator.AnimatorUpdateListener {

    final SettingsFragment settingsFragment;
    final Window window;

    StatusBarColorListener(SettingsFragment settingsFragment, Window window) {
        this.settingsFragment = settingsFragment;
        this.window = window;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes the animator produces int color values, for example through an ARGB
        // evaluator.
        int color = (int) animation.getAnimatedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0以上版本 才允许改变状态栏颜色
            window.setStatusBarColor(color);
            // Both bars change only on API 21 and later.
            window.setNavigationBarColor(color);
        }
        // Runs on every version, so the title bar follows each frame even where the bars can't
        // change.
        settingsFragment.titleBar.setBackgroundColor(color);
    }
}
