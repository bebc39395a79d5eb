/*
 * Drives each frame of the animation into edit mode, reversing the hide listener's motion. For
 * every row laid out now, the checkbox slides in from minus offset, the edit button from plus
 * offset, and the content moves right by the value with right padding of twice it; the edit bar
 * rises from 50dp below.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.ValueAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.util.DensityUtil;

class ShowEditPanelUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BookmarkHistoryPanel owner;

    final RecyclerView.LayoutManager layoutManager;
    final float offset;

    ShowEditPanelUpdateListener(BookmarkHistoryPanel bookmarkHistoryPanel, RecyclerView.LayoutManager layoutManager, float halfbarHeight) {
        owner = bookmarkHistoryPanel;
        this.layoutManager = layoutManager;
        offset = halfbarHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animVal = (float) valueAnimator.getAnimatedValue();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View item = layoutManager.getChildAt(i);
            BookmarkAdapter.BookmarkViewHolder currentHolder =
                    (BookmarkAdapter.BookmarkViewHolder) owner.recyclerView.getChildViewHolder(item);

            currentHolder.checkBox.setTranslationX(animVal - offset);
            currentHolder.editButton.setTranslationX(offset - animVal);
            currentHolder.content.setTranslationX(animVal);
            // The value is cast to int before doubling, so 12.7 gives 24, not 25.
            currentHolder.content.setPadding(0, 0, (int)animVal * 2, 0);
        }
        // At a value of 25dp the bar reaches translation 0, the point the hide listener starts
        // from.
        owner.editBar.setTranslationY(DensityUtil.dip2px(owner.context, 50f) - animVal * 2f);
    }
}
