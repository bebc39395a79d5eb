/*
 * Runnable that loads the ad-block filters through AdBlocker, using the application context of the
 * activity held by its StartupTask.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.adblock.AdBlocker;

class SplashInitRunnable implements Runnable {
    final SplashActivity.StartupTask holder;

    SplashInitRunnable(SplashActivity.StartupTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AdBlocker.loadFilters(holder.activity.getApplicationContext());
    }
}
