/*
 * Handles a long press on a bookmark row by locking taps, scheduling the unlock, and then
 * reporting the row to clickListener.onItemLongClick.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class BookmarkLongClickListener implements View.OnLongClickListener {

    final BookmarkAdapter adapter;
    final BookmarkAdapter.BookmarkViewHolder holder;

    BookmarkLongClickListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view)
    {
        int position = holder.getAdapterPosition();
        // Ignore clicks for a short while after a long press
        adapter.pressLocked = true;
        // Message 0 is the only code BookmarkHandler acts on. It clears the lock 500 ms from now.
        adapter.resetHandler.sendEmptyMessageDelayed(0, 500L);
        adapter.clickListener.onItemLongClick(holder.itemView, position);
        // Returning false leaves the press unconsumed, so the view can still deliver a click on
        // release. pressLocked is what keeps that click from reaching onItemClick.
        return false;
    }

}
