/*
 * Handles taps and long presses on NavigationPanel's grid. A tap on an entry with an empty name
 * opens the add dialog; any other tap opens the entry's address in the home view. A long press
 * turns on the adapter's edit mode, stops pager scrolling, may lock orientation and slides up the
 * finish-edit button.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;

import com.jalvanex.qiyubrowser.adapter.NavigationAdapter;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class NavigationClickListener implements NavigationAdapter.NavigationActionListener {
    final NavigationPanel panel;

    NavigationClickListener(NavigationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (TextUtils.isEmpty(panel.navigations.get(position).getName())) {
            panel.showAddDialog();
        } else {
            String url = panel.navigations.get(position).getUrl();
            if (panel.navigations.get(position).getTag() == null ||
                    panel.navigations.get(position).getTag().equals("")) {
                if (DensityUtil.isUrl(url)) {
                    if (!DensityUtil.hasScheme(url))
                        url = "http://" + url;
                } else {
                    url = SearchPanel.searchUrlFor(url);
                }
            }
            panel.controller.getHomeView().openUrl(url);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // A long press while already in edit mode does nothing.
        if (!panel.adapter.editMode) {
            DensityUtil.vibrate(panel.context, 10);
            panel.adapter.editMode = true;
            panel.controller.getHomeView().getPager().setScrollable(false);
            // Unless the isPortrait preference is true, the requested orientation is locked to the
            // current landscape or portrait one.
            boolean isPortrait = (boolean) PrefsStore.getPref(panel.activity, "isPortrait", false);
            if (!isPortrait) {
                if (panel.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    panel.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (panel.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    panel.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Rebinds every item so each is drawn in edit mode.
            panel.adapter.notifyDataSetChanged();
            Button finishButton = panel.activity.getFinishEditButton();
            finishButton.bringToFront();
            ViewPropertyAnimator animator = finishButton.animate();
            // The finish button slides up by its own height over 200ms; bringToFront keeps it drawn
            // above the grid.
            animator.yBy(-finishButton.getHeight());
            animator.setDuration(200);
            animator.start();
        }
    }
}
