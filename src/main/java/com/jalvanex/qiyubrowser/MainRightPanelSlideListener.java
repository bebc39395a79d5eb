/*
 * Per-frame update that sets the back-gesture view's translationX to the animated float, so the
 * animator's start and end values decide where the view slides.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;

class MainRightPanelSlideListener implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    MainRightPanelSlideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.activity.gestureBackView.setTranslationX((float) valueAnimator.getAnimatedValue());
    }
}
