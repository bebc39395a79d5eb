/*
 * Routes a tap on a row's edit button to editListener.onItemClick. It passes the button view, not
 * the row view, together with the row's current adapter position.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class BookmarkEditListener implements View.OnClickListener {

    final BookmarkAdapter adapter;
    final BookmarkAdapter.BookmarkViewHolder holder;

    BookmarkEditListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        int position = holder.getAdapterPosition();
        adapter.editListener.onItemClick(view, position);
    }

}
