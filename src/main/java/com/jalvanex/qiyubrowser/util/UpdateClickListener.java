/*
 * Positive button of the update prompt. It starts the download through the checker, then dismisses
 * the prompt, which runs the prompt's dismiss listener.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final UpdateHandler handler;

    UpdateClickListener(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.manager.downloadUpdate();
        dialog.dismiss();
    }
}
