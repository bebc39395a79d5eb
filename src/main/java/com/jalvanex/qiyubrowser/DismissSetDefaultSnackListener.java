/*
 * When the "don't show again" action is clicked, stores false under "showSetDefaultSnack" so the
 * set-default prompt is suppressed.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

import com.jalvanex.qiyubrowser.util.PrefsStore;

class DismissSetDefaultSnackListener implements View.OnClickListener {

    final MainActivity activity;

    DismissSetDefaultSnackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The key must match the one the prompt's reader checks exactly.
        PrefsStore.putPref(activity.getApplicationContext(), "showSetDefaultSnack", false);
    }
}
