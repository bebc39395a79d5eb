/*
 * Animation listener that makes the navigation bar GONE once a hide animation ends. The start,
 * cancel and repeat hooks are empty.
 */
package com.jalvanex.qiyubrowser;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

class MainHideAnimatorListener implements Animator.AnimatorListener {
    final ViewPropertyAnimator animator;
    final MainActivity activity;

    MainHideAnimatorListener(MainActivity activity, ViewPropertyAnimator animator) {
        this.activity = activity;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.activity.navigationBarLayout.setVisibility(View.GONE);
        // A view's ViewPropertyAnimator is reused for later animations and keeps its listener, so
        // detaching it here stops the next animation on that view from hiding the bar again.
        this.animator.setListener(null);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
