/*
 * Forwards a tap on a cell's delete icon to editListener.onItemClick, passing the icon view and
 * the holder's layout position. NavigationAdapter attaches it only when editListener is set.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.view.View;

class NavigationEditListener implements View.OnClickListener {

    final NavigationAdapter adapter;
    final NavigationAdapter.NavigationViewHolder holder;

    NavigationEditListener(NavigationAdapter adapter, NavigationAdapter.NavigationViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        int position = holder.getLayoutPosition();
        adapter.editListener.onItemClick(view, position);
    }

}
