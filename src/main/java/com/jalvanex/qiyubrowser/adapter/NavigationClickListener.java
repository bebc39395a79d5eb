/*
 * Reports a tap on a navigation cell to clickListener.onItemClick with the cell view and its
 * layout position. The bookmark listeners use the adapter position instead.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class NavigationClickListener implements View.OnClickListener{

    final NavigationAdapter adapter;
    final NavigationAdapter.NavigationViewHolder holder;

    NavigationClickListener(NavigationAdapter adapter, NavigationAdapter.NavigationViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        int position = holder.getLayoutPosition();
        adapter.clickListener.onItemClick(holder.itemView, position);
    }
}
