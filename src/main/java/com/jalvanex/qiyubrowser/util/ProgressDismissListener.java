/*
 * Dismiss listener that records on the given UpdateChecker that its progress dialog has been
 * closed, however that happened.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final UpdateChecker checker;

    ProgressDismissListener(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        checker.progressDismissed = true;
    }
}
