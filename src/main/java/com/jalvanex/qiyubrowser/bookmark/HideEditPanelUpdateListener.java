/*
 * Drives each frame of the animation that leaves edit mode. For every row laid out now, the
 * checkbox slides left, the edit button right, and the content moves from offset back toward zero
 * as the value grows; the edit bar slides down. Rows bound after a frame are not touched by it.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.ValueAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.util.DensityUtil;

class HideEditPanelUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BookmarkHistoryPanel owner;

    final RecyclerView.LayoutManager layoutManager;
    final float offset;

    HideEditPanelUpdateListener(BookmarkHistoryPanel bookmarkHistoryPanel, RecyclerView.LayoutManager layoutManager, float offsetFromHalf) {
        owner = bookmarkHistoryPanel;
        this.layoutManager = layoutManager;
        offset = offsetFromHalf;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animVal = (float) valueAnimator.getAnimatedValue();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View item = layoutManager.getChildAt(i);
            BookmarkAdapter.BookmarkViewHolder currentHolder =
                    (BookmarkAdapter.BookmarkViewHolder) owner.recyclerView.getChildViewHolder(item);

            currentHolder.checkBox.setTranslationX(-animVal);
            currentHolder.editButton.setTranslationX(animVal);
            currentHolder.content.setTranslationX(offset - animVal);
            // Right padding shrinks from 50dp by twice the value; at a value of 25dp it reaches 0.
            currentHolder.content.setPadding(0, 0, (int) (DensityUtil.dip2px(owner.context, 50f) - animVal * 2f), 0);

        }
        // The bar moves down twice the value, so at 25dp it sits 50dp below its place.
        owner.editBar.setTranslationY(animVal * 2f);
    }

}
