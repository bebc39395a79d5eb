/*
 * Lets NavigationPanel's entries be reordered by dragging while the last entry stays pinned: it
 * cannot be picked up and nothing is dropped onto its slot. Each move is applied to the list by
 * adjacent swaps, reported to the adapter and saved at once.
 */
package com.jalvanex.qiyubrowser.bookmark;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.Collections;

class NavigationDragCallback extends ItemTouchHelper.SimpleCallback {
    final NavigationPanel panel;

    NavigationDragCallback(NavigationPanel panel, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.panel = panel;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Keeps the target off the last slot: with 5 items, dropping item 1 on 4 targets 3,
        // swapping 1 with 2 and then 2 with 3 so the item ends at 3.
        if (toPosition == recyclerView.getAdapter().getItemCount() - 1) {
            toPosition --;
        }

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(panel.navigations, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(panel.navigations,i,i-1);
            }
        }
        panel.adapter.notifyItemMoved(fromPosition,toPosition);
        panel.navigationStore.replaceCustomNavigations(panel.navigations);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        boolean isLastItem = position == panel.navigations.size()-1;
        // Returning 0 for the last position means that item can never start a drag.
        return !isLastItem?super.getDragDirs(recyclerView, viewHolder):0;
    }
}
