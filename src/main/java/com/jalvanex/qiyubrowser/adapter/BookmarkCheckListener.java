/*
 * Forwards a change in a row checkbox's state to the adapter's checkListener. It passes the row's
 * adapter position as read when the change happens, not when the row was bound.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.widget.CompoundButton;

class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BookmarkAdapter adapter;
    final BookmarkAdapter.BookmarkViewHolder holder;

    BookmarkCheckListener(BookmarkAdapter adapter, BookmarkAdapter.BookmarkViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // This can be RecyclerView.NO_POSITION (-1) while an adapter update is still pending.
        int position = holder.getAdapterPosition();
        adapter.checkListener.onCheckedChanged(buttonView, isChecked, position);
    }

}
