/*
 * Background job that writes page content to an .html file in the offline pages folder, named from
 * the URL bar text through MainActivity.toFileName. It records the outcome in successFlag[0] and
 * then posts a SaveResultSnackbarRunnable to the UI thread, which reads that same slot. For that
 * reason the flag must be set before posting.
 */
package com.jalvanex.qiyubrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.jalvanex.qiyubrowser.util.AppConstants;

class SaveHtmlRunnable implements Runnable {
    final boolean[] successFlag;
    final String content;
    final MainActivity activity;

    SaveHtmlRunnable(MainActivity activity, String content, boolean[] successFlag) {
        this.activity = activity;
        this.content = content;
        this.successFlag = successFlag;
    }

    @Override
    public void run() {
        try {
            File dir = new File(AppConstants.offlinePagesDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir + File.separator + MainActivity.toFileName(this.activity.urlText.getText().toString()) + ".html");
            // Rejects names that resolve outside the folder. If the name came out as "../a", the
            // canonical path would point at a.html in the parent folder, fail this prefix test and
            // end in the failure snackbar.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name");
            }
            FileOutputStream stream = new FileOutputStream(file);
            // Content is stored in UTF-16, not UTF-8.
            stream.write(this.content.getBytes("UTF-16"));
            stream.close();
            this.successFlag[0] = true;
            this.activity.runOnUiThread(new SaveResultSnackbarRunnable(this));
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            this.successFlag[0] = false;
            this.activity.runOnUiThread(new SaveResultSnackbarRunnable(this));
        }
    }
}
