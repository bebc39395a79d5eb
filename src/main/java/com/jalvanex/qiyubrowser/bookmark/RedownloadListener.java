/*
 * On confirming a redownload, removes the task with true as removeDownload's second argument, then
 * starts it again from the same DownloadInfo. The list is redrawn so getView links the row to the
 * restarted task's callback.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.entity.DownloadInfo;

class RedownloadListener implements DialogInterface.OnClickListener {
    final DownloadRecentView.ItemClickListener parent;
    final DownloadInfo info;

    RedownloadListener(DownloadRecentView.ItemClickListener parent, DownloadInfo info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.downloadManager.removeDownload(info, true);
        parent.owner.downloadManager.startDownload(info);
        parent.owner.adapter.notifyDataSetChanged();
    }
}
