package com.jalvanex.qiyubrowser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the login form from the keyboard action.
 */
class UserEditorActionListener implements TextView.OnEditorActionListener {
    final UserActivity activity;

    UserEditorActionListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Logs in only for the Done action and only when both the email and password fields are
        // non-empty. Returning false keeps the default handling.
        if (!(EditorInfo.IME_ACTION_DONE != actionId || activity.emailEmpty || activity.passwordEmpty)) {
            activity.login(view);
        }
        return false;
    }
}
