package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;

/**
 * Saves the user agent picked in the dialog, shows it on the row and applies it to every open
 * tab at once.
 */
class UserAgentChoiceListener implements DialogInterface.OnClickListener {

    final SettingsFragment settingsFragment;
    final String[] items;

    UserAgentChoiceListener(SettingsFragment settingsFragment, String[] items) {
        this.settingsFragment = settingsFragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog index is the stored value: 0 default, 1 iPhone, 2 iPad, 3 desktop.
        PrefsStore.putPref(settingsFragment.settingsActivity, "userAgent", which);
        // items must be in the same order as the stored values, since which indexes both.
        settingsFragment.uaText.setText(items[which]);
        String ua;
        // Index 0 and any unknown index fall back to the default agent.
        switch (which) {
            case 1:
                ua = AppConstants.iPhoneUserAgent;
                break;
            case 2:
                ua = AppConstants.iPadUserAgent;
                break;
            case 3:
                ua = AppConstants.desktopUserAgent;
                break;
            default:
                ua = AppConstants.defaultUserAgent;
                break;
        }
        // Applied to the open tabs at once, not only to tabs opened later.
        settingsFragment.applyUserAgent(ua);
        // Tells UserAgentDismissListener that a choice was made, so it does not put the old
        // value back.
        settingsFragment.userAgentChosen = true;
        // The flag is set before dismissing, so it is already in place when the dismiss listener
        // runs.
        dialog.dismiss();
    }
}
