/*
 * Opens the tab switcher in the style chosen by the "multiWindowStyle" preference. Style 0 is also
 * the default when the preference is unset, and it calls tabManager.show(). Any other value
 * toggles the tab popup.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.util.PrefsStore;

class MultiWindowRunnable implements Runnable {

    final MainActivity.MainClickListener outer;

    MultiWindowRunnable(MainActivity.MainClickListener clickListener) {
        this.outer = clickListener;
    }

    public void run() {
        // The cast assumes the preference was stored as an Integer.
        int multiWindowStyle = (Integer) PrefsStore.getPref(this.outer.mainActivity, "multiWindowStyle", 0);
        boolean verticalArrange = multiWindowStyle == 0;
        if (verticalArrange) {
            this.outer.mainActivity.tabManager.show();
        } else {
            // With a non-zero style, a second run closes the popup the first run opened.
            if (!this.outer.mainActivity.tabManager.isPopupShowing()) {
                this.outer.mainActivity.tabManager.showPopup();
            } else {
                this.outer.mainActivity.tabManager.hidePopup();
            }
        }

    }
}
