/*
 * Reacts to the soft keyboard opening or closing in the main activity. When it opens, one of two
 * things happens. If bar hiding is off or the "fullscreen" pref is true, the menu popup and the
 * tab popup are dismissed. Otherwise the navigation bar is hidden and the search keyboard helper
 * is shown. When it closes, the bar is shown again after 100 ms and the helper is hidden under the
 * same condition.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

import com.jalvanex.qiyubrowser.util.KeyboardVisibility;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

class FullscreenListener implements KeyboardVisibility.OnKeyboardVisibilityListener{

    final MainActivity activity;

    FullscreenListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisible)
    {
        if(keyboardVisible)
        {
            // The "fullscreen" pref is read again on every change, so toggling it takes effect on
            // the next keyboard event without re-registering.
            if(!activity.hideBarsOnKeyboard || (boolean) PrefsStore.getPref(activity.getApplicationContext(), "fullscreen", false))
            {
                MenuPopupWindow.getInstance(activity).dismisMenuPopup();
                activity.tabManager.hidePopup();
            } else
            {
                // The navigation bar collapses while typing.
                activity.navigationBarLayout.setVisibility(View.GONE);
                activity.searchHelper.showKeyboardHelper();
            }
        } else
        {
            // This is posted on every close, even when the bar was never hidden.
            activity.navigationBarLayout.postDelayed(new ShowToolbarTask(this), 100L);
            // This is the exact negation of the test on the open branch, so the helper is hidden
            // only in the case where it could have been shown.
            if(activity.hideBarsOnKeyboard && !(boolean) PrefsStore.getPref(activity.getApplicationContext(), "fullscreen", false))
                activity.searchHelper.hideKeyboardHelper();
        }
    }
}
