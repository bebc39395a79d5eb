/*
 * Dialog button handler that clears this app's preferred-activity defaults, shows a toast and
 * unchecks the fragment's default-browser switch. It reaches the fragment and activity through the
 * given ClickListener.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;
import android.widget.Toast;

class DefaultBrowserResetClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment.ClickListener clickListener;


    DefaultBrowserResetClickListener(SettingsFragment.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes every default that the package manager recorded for this app's own package.
        clickListener.settingsFragment.settingsActivity.getPackageManager().clearPackagePreferredActivities(clickListener.settingsFragment.settingsActivity.getPackageName());
        Toast.makeText(clickListener.settingsFragment.settingsActivity, "默认浏览器取消成功", Toast.LENGTH_SHORT).show();
        // Keeps the switch in step with the cleared default.
        clickListener.settingsFragment.defaultBrowserSwitch.setChecked(false);
        dialog.dismiss();
    }
}
