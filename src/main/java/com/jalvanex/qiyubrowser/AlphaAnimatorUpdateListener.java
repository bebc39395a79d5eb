/*
 * Drives a cross-fade between two groups of MainActivity controls from one animated value. The
 * value v sets the alpha of the clear-cache and exit buttons to v, and the back, next, home
 * buttons and the multi-window layout to 1 - v. At v = 0.25, for example, the first pair sits at
 * 0.25 and the rest at 0.75. Visibility changes happen only on frames where v lands exactly on 0
 * or 1.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;

class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    AlphaAnimatorUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        float animationValue = ((Float) animation.getAnimatedValue()).floatValue();
        this.activity.clearCacheButton.setAlpha(animationValue);
        this.activity.exitButton.setAlpha(animationValue);
        this.activity.goBackButton.setAlpha(1.0F - animationValue);
        this.activity.goNextButton.setAlpha(1.0F - animationValue);
        this.activity.goHomeButton.setAlpha(1.0F - animationValue);
        this.activity.multiWindowLayout.setAlpha(1.0F - animationValue);
        // Exact float equality, so this branch runs only on a frame whose value is precisely 0;
        // the two buttons are made visible and raised above their siblings.
        if(animationValue == 0F){
            this.activity.clearCacheButton.setVisibility(View.VISIBLE);
            this.activity.exitButton.setVisibility(View.VISIBLE);
            this.activity.clearCacheButton.bringToFront();
            this.activity.exitButton.bringToFront();
        }
        // At exactly 1 the navigation group is fully transparent and is also set INVISIBLE.
        if (animationValue == 1.0F) {
            this.activity.goBackButton.setVisibility(View.INVISIBLE);
            this.activity.goNextButton.setVisibility(View.INVISIBLE);
            this.activity.goHomeButton.setVisibility(View.INVISIBLE);
            this.activity.multiWindowLayout.setVisibility(View.INVISIBLE);
        }

    }
}
