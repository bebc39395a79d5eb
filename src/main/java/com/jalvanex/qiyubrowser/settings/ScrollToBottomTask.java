/*
 * Runnable that scrolls the fragment's scroll view to the bottom and then queues a message on the
 * fragment's handler.
 */
package com.jalvanex.qiyubrowser.settings;

import android.view.View;

class ScrollToBottomTask implements Runnable {

    final SettingsFragment settingsFragment;

    ScrollToBottomTask(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void run() {
        settingsFragment.scrollView.fullScroll(View.FOCUS_DOWN);
        // Message 0 is sent 500 ms after the scroll.
        settingsFragment.handler.sendEmptyMessageDelayed(0, 500);
    }
}
