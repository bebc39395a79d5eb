package com.jalvanex.qiyubrowser.settings;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

/**
 * Second half of the highlight pulse: when the grow animation ends, it scales the row back to
 * 100%.
 */
class AnimEndListener implements Animator.AnimatorListener {

    final AnimHandler handler;
    final ViewPropertyAnimator animator;

    AnimEndListener(AnimHandler h, ViewPropertyAnimator a) {
        handler = h;
        animator = a;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This reuses the same ViewPropertyAnimator, so its listener is detached first; otherwise
        // the shrink would end here again and restart itself forever.
        animator.setListener(null);
        animator.scaleX(1f);
        animator.scaleY(1f);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
