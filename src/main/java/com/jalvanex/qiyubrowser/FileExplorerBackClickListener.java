package com.jalvanex.qiyubrowser;

import android.view.View;

/**
 * The title-bar return button acts as back: up one folder, or leaves the screen at the root.
 */
class FileExplorerBackClickListener implements View.OnClickListener {
    /**
     * Clicks go through onBackPressed, so this button and the system back key always act the same.
     */
    final FileExplorerActivity activity;

    FileExplorerBackClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
