/*
 * Start and end hooks for the cross-fade between the login panels and the user center. At the
 * start, the panels about to appear are made visible at alpha 0 so the fade can raise them. At the
 * end, the panels that faded out become GONE.
 */
package com.jalvanex.qiyubrowser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class UserCrossFadeListener extends AnimatorListenerAdapter {
    final boolean showUserCenter;
    final UserActivity activity;

    UserCrossFadeListener(UserActivity activity, boolean showUserCenter) {
        this.activity = activity;
        this.showUserCenter = showUserCenter;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (showUserCenter) {
            activity.userCenterLayout.setAlpha(0.0f);
            activity.userCenterLayout.setVisibility(View.VISIBLE);
            return;
        }
        activity.loginLayout.setAlpha(0.0f);
        activity.loginLayout.setVisibility(View.VISIBLE);
        activity.thirdPartyLayout.setAlpha(0.0f);
        activity.thirdPartyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (showUserCenter) {
            activity.loginLayout.setVisibility(View.GONE);
            activity.thirdPartyLayout.setVisibility(View.GONE);
            return;
        }
        // When returning to login, the email field takes focus after the user center is hidden,
        // and DensityUtil.showSoftInput is called for it.
        activity.userCenterLayout.setVisibility(View.GONE);
        activity.emailInput.requestFocus();
        DensityUtil.showSoftInput(activity.emailInput, activity);
    }
}
