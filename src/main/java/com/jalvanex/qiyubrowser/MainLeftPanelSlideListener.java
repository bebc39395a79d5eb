/*
 * Per-frame update that moves the forward-gesture view sideways, using the animated float directly
 * as its translationX in pixels. The animator's range therefore sets how far the view slides.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;

class MainLeftPanelSlideListener implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    MainLeftPanelSlideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.activity.gestureForwardView.setTranslationX((float) valueAnimator.getAnimatedValue());
    }
}
