/*
 * Dialog button handler that saves the slider's current value as the "textFontSize" preference,
 * using the settings activity as context.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;

import com.rey.material.widget.Slider;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class FontSizeClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment settingsFragment;
    final Slider slider;

    FontSizeClickListener(SettingsFragment settingsFragment, Slider slider) {
        this.settingsFragment = settingsFragment;
        this.slider = slider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the value at the moment of the click is stored. Moving the slider without
        // confirming stores nothing.
        PrefsStore.putPref(settingsFragment.settingsActivity, "textFontSize", slider.getValue());
    }
}
