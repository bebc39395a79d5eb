/*
 * Reorders the panel's bookmark list while a row is dragged, then tells the panel's adapter which
 * row moved; swipes do nothing.
 */
package com.jalvanex.qiyubrowser.bookmark;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.Collections;

class BookmarkDragCallback extends ItemTouchHelper.SimpleCallback {

    final BookmarkHistoryPanel owner;

    BookmarkDragCallback(BookmarkHistoryPanel bookmarkHistoryPanel, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        owner = bookmarkHistoryPanel;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps keep the order of the rows in between: moving from 1 to 4 swaps (1,2),
        // (2,3), (3,4), so the dragged entry lands at 4 and the three between shift up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(owner.bookmarks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(owner.bookmarks, i, i - 1);
            }
        }
        // The notify call comes after the list change so the adapter's rows match owner.bookmarks;
        // returning true accepts the move.
        owner.adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
