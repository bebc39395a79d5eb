/*
 * Negative-button handler of the update prompt. During automatic checks it records the offered
 * version in the default shared preferences; otherwise it only closes the dialog.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class IgnoreVersionClickListener implements DialogInterface.OnClickListener {
    final UpdateHandler handler;

    IgnoreVersionClickListener(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (handler.manager.autoCheck) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    handler.manager.context.getApplicationContext()).edit();
            // The value is the package name and the latest version joined by a hyphen. commit
            // writes it synchronously before the dialog closes.
            editor.putString("ignroNewVersion",
                    handler.manager.packageName + "-" + handler.manager.latestVersion);
            editor.commit();
        }
        dialog.dismiss();
    }
}
