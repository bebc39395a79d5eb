package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvanex.qiyubrowser.util.DensityUtil;

/**
 * Per-frame update for an int width animation on the URL field and the loading progress bar, with
 * the refresh button faded in and the QR-code button faded out as the width moves away from
 * startWidth.
 */
class SearchBarExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int endWidth;
    final int startWidth;
    final RelativeLayout.LayoutParams progressParams;
    final RelativeLayout.LayoutParams urlParams;
    final MainActivity activity;

    SearchBarExpandUpdateListener(MainActivity activity, int startWidth, RelativeLayout.LayoutParams urlParams,
                                  RelativeLayout.LayoutParams progressParams, int endWidth) {
        this.activity = activity;
        this.startWidth = startWidth;
        this.urlParams = urlParams;
        this.progressParams = progressParams;
        this.endWidth = endWidth;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int eachWidth = (int) valueAnimator.getAnimatedValue();
        // Refresh becomes visible only on a frame exactly at startWidth. Its alpha is 0 on that
        // frame because fraction is 1 there.
        if (eachWidth == this.startWidth) {
            this.activity.refreshButton.setVisibility(View.VISIBLE);
        }
        this.urlParams.width = eachWidth;
        this.progressParams.width = eachWidth;
        this.activity.urlText.setLayoutParams(this.urlParams);
        this.activity.loadingProgress.setLayoutParams(this.progressParams);
        // Fraction falls from 1 as the width shrinks below startWidth. If dip2px returns 76 for 38
        // and startWidth is 200, width 162 gives 1 - 38/76 = 0.5. The QR button becomes GONE only
        // on a frame exactly at endWidth.
        float fraction = 1.0f - ((float) (this.startWidth - eachWidth) / DensityUtil.dip2px(this.activity, 38.0f));
        this.activity.qrCodeButton.setAlpha(fraction);
        this.activity.refreshButton.setAlpha(1.0f - fraction);
        if (eachWidth == this.endWidth) {
            this.activity.qrCodeButton.setVisibility(View.GONE);
        }
    }
}
