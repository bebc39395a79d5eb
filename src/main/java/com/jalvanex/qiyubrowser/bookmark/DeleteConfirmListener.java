/*
 * Handles confirmation of the delete dialog. Each task in the owning view's selection is removed,
 * with the dialog checkbox's state passed as removeDownload's second argument, and then the view
 * leaves selection mode.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadRecentView.DeleteClickListener parent;
    final CheckBox checkBox;

    DeleteConfirmListener(DownloadRecentView.DeleteClickListener parent, CheckBox checkBox) {
        this.parent = parent;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (DownloadInfo downloadInfo : parent.owner.selectedInfos){
            parent.owner.downloadManager.removeDownload(downloadInfo, checkBox.isChecked());
        }
        // exitSelectMode empties selectedInfos, so it has to run after the loop; called first,
        // nothing would be removed.
        parent.owner.exitSelectMode();
    }
}
