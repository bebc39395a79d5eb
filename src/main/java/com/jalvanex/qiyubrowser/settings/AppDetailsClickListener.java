/*
 * Dialog button handler that sets a flag on the settings fragment and opens the system app-details
 * screen for a given package, then dismisses the dialog.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AppDetailsClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment settingsFragment;
    final String packageName;

    AppDetailsClickListener(SettingsFragment settingsFragment, String packageName) {
        this.settingsFragment = settingsFragment;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the activity switch, so the fragment sees it whenever it next
        // reads it.
        settingsFragment.clearDefaultRequested = true;
        // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:<name>" URI naming the app whose
        // details page opens.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        settingsFragment.getActivity().startActivity(intent);
        dialog.dismiss();
    }
}
