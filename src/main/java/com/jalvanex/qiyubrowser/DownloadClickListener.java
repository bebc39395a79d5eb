package com.jalvanex.qiyubrowser;

import android.view.View;

/**
 * Clicks on this view do nothing.
 */
class DownloadClickListener implements View.OnClickListener {
    final DownloadActivity activity;

    DownloadClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
