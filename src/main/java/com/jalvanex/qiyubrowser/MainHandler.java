/*
 * Handler for the main activity that reacts to two message codes. Code 0 may prompt the user to
 * make this app the default browser, and code 1 clears the activity's backPressedOnce flag. Other
 * codes are ignored.
 */
package com.jalvanex.qiyubrowser;

import android.os.Handler;
import android.os.Message;

import com.jalvanex.qiyubrowser.settings.SettingsFragment;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean isDefault = true;
        if (0 == msg.what) {
            // After an update dialog was shown, this message only clears the flag and shows nothing.
            if (MainActivity.updateDialogShown) {
                MainActivity.updateDialogShown = false;
                return;
            }
            // The short-circuit order matters: getDefaultBrowserPackage is called only when
            // hasDefaultBrowser is true. The app counts as default only when that package equals
            // its own package name.
            if (!SettingsFragment.hasDefaultBrowser(this.activity.getApplicationContext())
                    || !SettingsFragment.getDefaultBrowserPackage(this.activity.getApplicationContext()).equals("com.jalvanex.qiyubrowser")) {
                isDefault = false;
            }
            if (!isDefault && ((boolean) PrefsStore.getPref(this.activity.getApplicationContext(), "showSetDefaultSnack", true))) {
                long lastShown = (Long) PrefsStore.getPref(this.activity.getApplicationContext(), "lastShowSetDefault", 0L);
                // 172800000 ms is 48 hours. lastShown defaults to 0, so the first check passes.
                // The new time is stored before the snackbar shows, so the next prompt waits at
                // least 48 hours.
                if (System.currentTimeMillis() - lastShown > 172800000) {
                    PrefsStore.putPref(this.activity.getApplicationContext(), "lastShowSetDefault", System.currentTimeMillis());
                    this.activity.showSetDefaultSnackbar();
                }
            }
        } else if (1 == msg.what) {
            this.activity.backPressedOnce = false;
        }
    }
}
