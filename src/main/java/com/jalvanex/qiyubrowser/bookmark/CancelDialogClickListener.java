package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.util.DensityUtil;

/**
 * Negative button handler: hides the soft keyboard through the button, then closes the dialog
 * without other changes.
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final BookmarkHistoryPanel owner;

    CancelDialogClickListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DensityUtil.hideSoftInput(((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE), owner.context);
        dialogInterface.dismiss();
    }
}
