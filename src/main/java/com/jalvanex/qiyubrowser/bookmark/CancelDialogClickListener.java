package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jalvanex.qiyubrowser.util.DensityUtil;

/**
 * Negative button handler: tints the button with the panel's context, then closes the dialog
 * without other changes.
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final BookmarkHistoryPanel owner;

    CancelDialogClickListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DensityUtil.tintButton(((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE), owner.context);
        dialogInterface.dismiss();
    }
}
