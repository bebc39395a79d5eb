/*
 * Runnable that calls MenuPopupWindow.getInstance with the activity and discards the returned
 * instance, so only the call's own effects matter.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

class MenuPrewarmRunnable implements Runnable {
    final MainActivity activity;

    MenuPrewarmRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MenuPopupWindow.getInstance(activity);
    }
}
