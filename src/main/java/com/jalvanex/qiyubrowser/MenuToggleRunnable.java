/*
 * Toggles the main menu popup for the given activity. It first hides the tab manager's popup, then
 * shows or dismisses the menu according to the static MenuPopupWindow.isMenuShow flag.
 */
package com.jalvanex.qiyubrowser;

import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

class MenuToggleRunnable implements Runnable {
    final MainActivity activity;

    MenuToggleRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.tabManager.hidePopup();
        if (!MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this.activity).showMenuPopup();
        } else {
            MenuPopupWindow.getInstance(this.activity).dismisMenuPopup();
        }
    }
}
