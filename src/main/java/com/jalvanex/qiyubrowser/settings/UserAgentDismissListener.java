/*
 * Dismiss handler that writes back the user-agent value captured when it was created, unless the
 * fragment marked that a choice was made.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.util.PrefsStore;

class UserAgentDismissListener implements DialogInterface.OnDismissListener {

    final SettingsFragment settingsFragment;
    /**
     * Value saved back when the dialog closes without a choice.
     */
    final int userAgent;

    UserAgentDismissListener(SettingsFragment settingsFragment, int userAgent) {
        this.settingsFragment = settingsFragment;
        this.userAgent = userAgent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is reset, not just read, so the next dialog starts unflagged. Otherwise, for
        // example when the dialog closes without a pick, the captured value is stored again.
        if (settingsFragment.userAgentChosen) {
            settingsFragment.userAgentChosen = false;
        } else {
            PrefsStore.putPref(settingsFragment.settingsActivity, "userAgent", userAgent);
        }
    }
}
