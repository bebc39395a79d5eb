/*
 * Per-frame update that lifts the app bar by the animated value and reduces the given view's top
 * margin by the same amount. With margin 56, value 0 keeps the bar in place with a margin of 56.
 * Value 56 moves the bar up 56 pixels and sets the margin to 0.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

class MainTopMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float margin;
    final View view;
    final MainActivity activity;

    MainTopMarginUpdateListener(MainActivity activity, View view, float margin) {
        this.activity = activity;
        this.view = view;
        this.margin = margin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        this.activity.appBar.setTranslationY(-value);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        params.topMargin = (int) (this.margin - value);
        this.view.setLayoutParams(params);
    }
}
