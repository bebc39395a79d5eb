package com.jalvanex.qiyubrowser.bookmark;

import android.view.View;
import android.widget.AdapterView;

import com.jalvanex.qiyubrowser.DownloadActivity;
import com.jalvanex.qiyubrowser.MainActivity;

/**
 * Opens the page in a new web view on the current tab of MainActivity, then closes the download
 * screen.
 */
class OfflineItemClickListener implements AdapterView.OnItemClickListener {
    final OfflineHtmlView owner;

    OfflineItemClickListener(OfflineHtmlView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MainActivity.instance.getCurrentTab().getHomeView().openUrl("file://"+owner.paths.get(i));
        ((DownloadActivity) owner.context).finish();
    }
}
