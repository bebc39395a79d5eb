/*
 * Handles a tap on a bookmark row by passing the row view and its current adapter position to the
 * adapter's clickListener.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {

    final BookmarkAdapter adapter;
    final BookmarkAdapter.BookmarkViewHolder holder;

    BookmarkClickListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        // Taps are skipped while a recent long press holds the lock, which lasts 500 ms.
        if(!adapter.pressLocked)
        {
            int position = holder.getAdapterPosition();
            adapter.clickListener.onItemClick(holder.itemView, position);
        }
    }

}
