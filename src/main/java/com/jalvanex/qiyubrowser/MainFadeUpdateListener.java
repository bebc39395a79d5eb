/*
 * Cross-fades two button groups from one animated value: the clear-cache and exit buttons get
 * alpha 1 minus value, while back, next, home and the multi-window layout get alpha value. At
 * value 0.25 the first pair sits at 0.75 and the rest at 0.25.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;

class MainFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    MainFadeUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        this.activity.clearCacheButton.setAlpha(1.0f - value);
        this.activity.exitButton.setAlpha(1.0f - value);
        this.activity.goBackButton.setAlpha(value);
        this.activity.goNextButton.setAlpha(value);
        this.activity.goHomeButton.setAlpha(value);
        this.activity.multiWindowLayout.setAlpha(value);
        // The incoming group becomes visible only on a frame whose value is exactly 0, and the
        // outgoing pair becomes GONE only on a frame exactly at 1. A run that never lands on these
        // ends leaves visibility unchanged.
        if (0.0f == value) {
            this.activity.goBackButton.setVisibility(View.VISIBLE);
            this.activity.goNextButton.setVisibility(View.VISIBLE);
            this.activity.goHomeButton.setVisibility(View.VISIBLE);
            this.activity.multiWindowLayout.setVisibility(View.VISIBLE);
        }
        if (1.0f == value) {
            this.activity.clearCacheButton.setVisibility(View.GONE);
            this.activity.exitButton.setVisibility(View.GONE);
        }
    }
}
