/*
 * Per-frame update that pushes the navigation bar down by the animated value and shrinks the given
 * view's bottom margin by the same amount. With margin 48 and a value running from 0 to 48, the
 * bar moves 48 pixels down while the margin drops from 48 to 0.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

class MainBottomMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float margin;
    final View view;
    final MainActivity activity;

    MainBottomMarginUpdateListener(MainActivity activity, View view, float margin) {
        this.activity = activity;
        this.view = view;
        this.margin = margin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        this.activity.navigationBarLayout.setTranslationY(value);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        // The view's params must be FrameLayout.LayoutParams or the cast fails, and the result is
        // truncated to int.
        params.bottomMargin = (int) (this.margin - value);
        this.view.setLayoutParams(params);
    }
}
