/*
 * Per-frame update where the animated value becomes the view's bottom margin while the navigation
 * bar sits offset minus value below its place. With offset 48, value 0 leaves the bar 48 pixels
 * down and the margin at 0. Value 48 brings the bar to 0 and the margin to 48.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

class MainBottomSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final float offset;
    final View view;
    final MainActivity activity;

    MainBottomSlideUpdateListener(MainActivity activity, float offset, View view) {
        this.activity = activity;
        this.offset = offset;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        this.activity.navigationBarLayout.setTranslationY(this.offset - value);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        params.bottomMargin = (int) value;
        this.view.setLayoutParams(params);
    }
}
