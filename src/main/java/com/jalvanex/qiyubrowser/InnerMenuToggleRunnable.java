/*
 * Toggles the main menu popup for the activity reached through a MainClickListener. The tab popup
 * is hidden first, so the two popups are never left open together.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

class InnerMenuToggleRunnable implements Runnable {

    final MainActivity.MainClickListener outer;

    InnerMenuToggleRunnable(MainActivity.MainClickListener clickListener) {
        this.outer = clickListener;
    }

    public void run() {
        this.outer.mainActivity.tabManager.hidePopup();
        // The static isMenuShow flag decides the direction: show when false, dismiss when true.
        if (!MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this.outer.mainActivity).showMenuPopup();
        } else {
            MenuPopupWindow.getInstance(this.outer.mainActivity).dismisMenuPopup();
        }

    }
}
