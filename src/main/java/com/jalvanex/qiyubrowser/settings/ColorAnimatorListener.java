/*
 * Copies a color animation's running state into the fragment's animating field: it is set true
 * when the animation starts and false when it ends.
 */
package com.jalvanex.qiyubrowser.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ColorAnimatorListener extends AnimatorListenerAdapter {

    final SettingsFragment fragment;

    ColorAnimatorListener(SettingsFragment f) {
        fragment = f;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.animating = false;
    }
}
