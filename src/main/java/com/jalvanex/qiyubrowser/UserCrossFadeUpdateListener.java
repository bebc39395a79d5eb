/*
 * Per-frame update that cross-fades the user center against the login and third-party panels by an
 * animated float. The side showUserCenter selects gets alpha fraction, and the other side gets 1
 * minus fraction.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;

class UserCrossFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final boolean showUserCenter;
    final UserActivity activity;

    UserCrossFadeUpdateListener(UserActivity activity, boolean showUserCenter) {
        this.activity = activity;
        this.showUserCenter = showUserCenter;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        if (showUserCenter) {
            // The login and third-party panels fade out while the user center fades in.
            activity.loginLayout.setAlpha(1.0f - fraction);
            activity.thirdPartyLayout.setAlpha(1.0f - fraction);
            activity.userCenterLayout.setAlpha(fraction);
            return;
        }
        // Otherwise the user center fades out while the login and third-party panels fade in. At
        // fraction 0.25, the user center is at 0.75 alpha and the other two panels at 0.25.
        activity.userCenterLayout.setAlpha(1.0f - fraction);
        activity.loginLayout.setAlpha(fraction);
        activity.thirdPartyLayout.setAlpha(fraction);
    }
}
