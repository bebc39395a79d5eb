/*
 * Plays a one-off pulse on the settings fragment's default-browser row. A message with what 0
 * scales defaultBrowserRow to 1.15 over 200 ms, and the AnimEndListener attached to that same
 * ViewPropertyAnimator scales it back to 1. Other message codes are ignored.
 */
package com.jalvanex.qiyubrowser.settings;

import android.os.Handler;
import android.os.Message;
import android.view.ViewPropertyAnimator;

class AnimHandler extends Handler {

    final SettingsFragment settingsFragment;

    AnimHandler(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ViewPropertyAnimator defaultRowAnimator = settingsFragment.defaultBrowserRow.animate();
                defaultRowAnimator.scaleX(1.15f);
                defaultRowAnimator.scaleY(1.15f);
                defaultRowAnimator.setDuration(200);
                defaultRowAnimator.start();
                defaultRowAnimator.setListener(new AnimEndListener(this, defaultRowAnimator));
                break;
        }
    }
}
