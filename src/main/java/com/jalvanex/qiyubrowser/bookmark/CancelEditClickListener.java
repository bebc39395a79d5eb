/*
 * Closes the bookmark edit dialog without saving, first hiding the soft keyboard via its negative
 * button, and reaches the panel's context through the long-click listener that built it.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class CancelEditClickListener implements DialogInterface.OnClickListener {

    final BookmarkItemLongClickListener owner;

    CancelEditClickListener(BookmarkItemLongClickListener bookmarkItemLongClickListener) {
        owner = bookmarkItemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DensityUtil.hideSoftInput(((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE), owner.owner.context);
        dialogInterface.dismiss();
    }
}
