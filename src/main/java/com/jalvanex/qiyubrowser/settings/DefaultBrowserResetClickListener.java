package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;
import android.widget.Toast;

class DefaultBrowserResetClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment.ClickListener item;


    DefaultBrowserResetClickListener(SettingsFragment.ClickListener item) {
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears every preferred-activity default this app holds, not only the browser one.
        item.settingsFragment.settingsActivity.getPackageManager().clearPackagePreferredActivities(item.settingsFragment.settingsActivity.getPackageName());
        Toast.makeText(item.settingsFragment.settingsActivity, "默认浏览器取消成功", Toast.LENGTH_SHORT).show();
        // Keeps the switch in step with the cleared default.
        item.settingsFragment.defaultBrowserSwitch.setChecked(false);
        dialog.dismiss();
    }
}
