/*
 * Click handler holding a DownloadActivity. Its onClick body is empty, and the stored activity is
 * never read here.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

class MaskClickListener implements View.OnClickListener {
    final DownloadActivity activity;

    MaskClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
