/*
 * Single-choice dialog handler that stores the chosen multi-window style index and shows the
 * matching label in the fragment.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.util.PrefsStore;

class MultiWindowStyleClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment settingsFragment;
    final String[] multiWindowStyles;

    MultiWindowStyleClickListener(SettingsFragment settingsFragment, String[] multiWindowStyles) {
        this.settingsFragment = settingsFragment;
        this.multiWindowStyles = multiWindowStyles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's index, and the index is stored, not the text. Choosing row 1
        // stores 1 and shows multiWindowStyles[1], so the array must match the dialog's row order.
        PrefsStore.putPref(settingsFragment.settingsActivity, "multiWindowStyle", which);
        settingsFragment.multiWindowText.setText(multiWindowStyles[which]);
        dialog.dismiss();
    }
}
