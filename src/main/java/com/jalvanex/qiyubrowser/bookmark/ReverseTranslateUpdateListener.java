/*
 * Moves a view back from startX as the animated value grows: with startX 300 and value 100 the
 * view sits at 200, reaching 0 when the value equals startX.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.ValueAnimator;
import android.view.View;

class ReverseTranslateUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BookmarkHistoryPanel owner;

    final View target;
    final int startX;

    ReverseTranslateUpdateListener(BookmarkHistoryPanel bookmarkHistoryPanel, View view, int startX) {
        owner = bookmarkHistoryPanel;
        target = view;
        this.startX = startX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animVal = (float) valueAnimator.getAnimatedValue();
        target.setTranslationX(startX - animVal);
    }

}
