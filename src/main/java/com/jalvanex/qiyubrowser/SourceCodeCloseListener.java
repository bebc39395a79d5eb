/*
 * Click handler that closes the SourceCodeActivity by calling finish on it, whichever view it is
 * attached to.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

class SourceCodeCloseListener implements View.OnClickListener {
    final SourceCodeActivity activity;

    SourceCodeCloseListener(SourceCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
