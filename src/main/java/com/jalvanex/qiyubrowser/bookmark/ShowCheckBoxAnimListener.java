/*
 * At the start of the animation into edit mode, shows the checkbox and edit button of every row
 * laid out now, unchecks each checkbox without animation, and raises each edit button; it then
 * checks the checkbox in the given header view.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;

class ShowCheckBoxAnimListener extends AnimatorListenerAdapter {

    final BookmarkHistoryPanel owner;
    final RecyclerView.LayoutManager layoutManager;
    final View headerView;

    ShowCheckBoxAnimListener(BookmarkHistoryPanel bookmarkHistoryPanel, RecyclerView.LayoutManager layoutManager, View view) {
        owner = bookmarkHistoryPanel;
        this.layoutManager = layoutManager;
        headerView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View item = layoutManager.getChildAt(i);
            BookmarkAdapter.BookmarkViewHolder currentHolder =
                    (BookmarkAdapter.BookmarkViewHolder) owner.recyclerView.getChildViewHolder(item);
            currentHolder.checkBox.setVisibility(View.VISIBLE);
            // setCheckedImmediately sets the state without the box animation, so each row starts
            // unchecked.
            currentHolder.checkBox.setCheckedImmediately(false);
            currentHolder.editButton.setVisibility(View.VISIBLE);
            // bringToFront moves the button to the top of its parent's drawing order, so it draws
            // over the sliding content.
            currentHolder.editButton.bringToFront();
        }
        ((CheckBox) headerView.findViewById(R.id.cb_item_bookmark)).setChecked(true);
    }
}
