/*
 * Runs on the UI thread after a save and shows a short snackbar in the activity's
 * snackbarContainer. The message reports success or failure according to the save task's
 * successFlag[0], and its text is forced to white.
 */
package com.jalvanex.qiyubrowser;

import android.graphics.Color;
import com.google.android.material.snackbar.Snackbar;
import android.widget.TextView;

class SaveResultSnackbarRunnable implements Runnable {
    final SaveHtmlRunnable task;

    SaveResultSnackbarRunnable(SaveHtmlRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        String message = this.task.successFlag[0] ? "保存成功" : "保存失败!";
        Snackbar bar = Snackbar.make(this.task.activity.snackbarContainer, message, Snackbar.LENGTH_SHORT);
        ((TextView) bar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        bar.show();
    }
}
