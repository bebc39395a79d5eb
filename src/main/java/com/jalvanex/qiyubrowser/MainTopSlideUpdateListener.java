/*
 * Per-frame update that makes the animated value the view's top margin while placing the app bar
 * at value minus offset. With offset 56, value 0 puts the bar 56 pixels above its place with
 * margin 0. Value 56 returns it to 0 with margin 56.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

class MainTopSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float offset;
    final View view;
    final MainActivity activity;

    MainTopSlideUpdateListener(MainActivity activity, float offset, View view) {
        this.activity = activity;
        this.offset = offset;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        this.activity.appBar.setTranslationY(value - this.offset);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        params.topMargin = (int) value;
        this.view.setLayoutParams(params);
    }
}
