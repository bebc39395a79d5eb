/*
 * Reports a long press on a navigation cell to clickListener.onItemLongClick with its layout
 * position.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class NavigationLongClickListener implements View.OnLongClickListener {

    final NavigationAdapter adapter;
    final NavigationAdapter.NavigationViewHolder holder;

    NavigationLongClickListener(NavigationAdapter adapter, NavigationAdapter.NavigationViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view)
    {
        int position = holder.getLayoutPosition();
        adapter.clickListener.onItemLongClick(holder.itemView, position);
        // Returning false leaves the press unconsumed. Unlike the bookmark rows, no lock here
        // suppresses the click that can follow on release.
        return false;
    }

}
