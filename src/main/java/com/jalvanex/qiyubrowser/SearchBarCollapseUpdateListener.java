package com.jalvanex.qiyubrowser;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvanex.qiyubrowser.util.DensityUtil;

/**
 * Per-frame update for an int width animation: the URL field and the loading progress bar both
 * take each animated width, while the QR-code and refresh buttons cross-fade in step with the
 * width.
 */
class SearchBarCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int endWidth;
    final int startWidth;
    final RelativeLayout.LayoutParams progressParams;
    final RelativeLayout.LayoutParams urlParams;
    final MainActivity activity;

    SearchBarCollapseUpdateListener(MainActivity activity, int startWidth, RelativeLayout.LayoutParams urlParams,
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
        // The QR button is made visible only on a frame whose width equals startWidth exactly, and
        // its alpha is then set from fraction below.
        if (eachWidth == this.startWidth) {
            this.activity.qrCodeButton.setVisibility(View.VISIBLE);
        }
        this.urlParams.width = eachWidth;
        this.progressParams.width = eachWidth;
        this.activity.urlText.setLayoutParams(this.urlParams);
        this.activity.loadingProgress.setLayoutParams(this.progressParams);
        // The fade spans the pixel amount DensityUtil.dip2px returns for 38. If that is 76 and
        // startWidth is 200, width 238 gives fraction 0.5, so both buttons sit at half alpha. The
        // refresh button goes GONE only on a frame exactly at endWidth.
        float fraction = (float) (eachWidth - this.startWidth) / DensityUtil.dip2px(this.activity, 38.0f);
        this.activity.qrCodeButton.setAlpha(fraction);
        this.activity.refreshButton.setAlpha(1.0f - fraction);
        if (eachWidth == this.endWidth) {
            this.activity.refreshButton.setVisibility(View.GONE);
        }
    }
}
