/*
 * Deletes a navigation entry when its delete control is tapped. A tagged entry is first recorded
 * through insertDeleteCustom; then the entry is removed, the remaining list is saved and the
 * adapter is told of the removal. An exception at any step is swallowed and skips the steps after
 * it. Long presses are ignored.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.text.TextUtils;
import android.view.View;

import com.jalvanex.qiyubrowser.adapter.NavigationAdapter;

class NavigationDeleteListener implements NavigationAdapter.NavigationActionListener {
    final NavigationPanel panel;

    NavigationDeleteListener(NavigationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(View v, int position) {
        try {
            if (!TextUtils.isEmpty(panel.navigations.get(position).getTag())) {
                panel.navigationStore.insertDeleteCustom(panel.navigations.get(position));
            }
            panel.navigations.remove(position);
            panel.navigationStore.replaceCustomNavigations(panel.navigations);
            panel.adapter.notifyItemRemoved(position);
        } catch (Exception e) {
        }

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }
}
