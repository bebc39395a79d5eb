/*
 * Dialog button handler that cancels its dialog when pressed, so that dialog's cancel and dismiss
 * listeners run.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker checker;

    CancelClickListener(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
