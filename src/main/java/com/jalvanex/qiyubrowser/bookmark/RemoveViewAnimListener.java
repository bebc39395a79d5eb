/*
 * Slides a view horizontally by the animated value and, on the frame where the value equals endX,
 * removes it from the activity's content layout and clears the MoveBookmarkView and PCBookmarkView
 * instances.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;

import com.jalvanex.qiyubrowser.view.MoveBookmarkView;
import com.jalvanex.qiyubrowser.view.PCBookmarkView;

class RemoveViewAnimListener implements ValueAnimator.AnimatorUpdateListener{

    final BookmarkHistoryPanel owner;

    final View target;
    final int endX;

    RemoveViewAnimListener(BookmarkHistoryPanel bookmarkHistoryPanel, View view, int left) {
        owner = bookmarkHistoryPanel;
        target = view;
        endX = left;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animVal = (float) valueAnimator.getAnimatedValue();
        target.setTranslationX(animVal);
        // The float value is compared exactly with the int endX, so removal runs only on a frame
        // that produces exactly endX.
        if (animVal == endX) {
            owner.activity.getContentLayout().removeView(target);
            MoveBookmarkView.getInstance(owner.context, owner).clearInstance();
            PCBookmarkView.getInstance(owner.activity, owner).clearInstance();
            SystemClock.sleep(10);
        }
    }
}
