/*
 * Cancel handler for NavigationPanel's dialog: it hides the soft keyboard, using the negative
 * button as the view, and dismisses the dialog without adding anything.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class DiscardDialogListener implements DialogInterface.OnClickListener {
    final NavigationPanel panel;

    DiscardDialogListener(NavigationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DensityUtil.hideSoftInput(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE), panel.context);
        dialog.dismiss();
    }
}
