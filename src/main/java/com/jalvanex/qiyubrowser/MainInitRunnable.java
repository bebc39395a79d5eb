/*
 * Runnable that loads the ad-block filters through AdBlocker, passing the application context
 * rather than the activity itself.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.adblock.AdBlocker;

class MainInitRunnable implements Runnable {
    final MainActivity activity;

    MainInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdBlocker.loadFilters(this.activity.getApplicationContext());
    }
}
