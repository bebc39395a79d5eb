package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the probe web link, so the system asks which browser should open it; the user picks this
 * app and "Always". onResume then checks whether it worked.
 */
class DefaultBrowserSetupListener implements DialogInterface.OnClickListener {

    final SettingsFragment settingsFragment;

    DefaultBrowserSetupListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Static and set before the link is opened, so the flag is still set when the settings
        // screen resumes.
        SettingsFragment.defaultBrowserPending = true;
        settingsFragment.clearDefaultRequested = false;
        // The probe must be an http(s) link for the system to offer browsers.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.HOME_URL));
        settingsFragment.settingsActivity.startActivity(intent);
        // Dismissed after the link is started; the settings screen goes to the background either
        // way.
        dialog.dismiss();
    }
}
