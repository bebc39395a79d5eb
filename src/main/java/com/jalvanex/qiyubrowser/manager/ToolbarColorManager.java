package com.jalvanex.qiyubrowser.manager;

import android.view.View;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.PrefsStore;

/**
 * Colours the toolbar and status bar for the page shown: with colorful mode on (the default) a web
 * page that carries a domain colour gets that colour, every other page the default grey.
 */
public class ToolbarColorManager {

    private final MainActivity activity;
    // The colour of the page shown: its domain colour, or 0 when it has none.
    private int currentColor;

    public ToolbarColorManager(MainActivity activity) {
        this.activity = activity;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Animates the bars to the colour for a page of the given colour under the current settings.
     */
    public void updateColor(int color) {
        // Stores the page colour, not the bar colour, so getCurrentColor stays 0 on pages without
        // one even while the grey is shown.
        currentColor = color;
        activity.animateStatusBarColor(getBarColorFor(color));
    }

    /**
     * Called when a tab is brought to the front: its page colour is set at once, without animation.
     */
    public void applyTabColor(View page) {
        // setBarColor rather than animateStatusBarColor, so switching tabs changes the colour at
        // once.
        currentColor = getPageColor(page);
        activity.setBarColor(getBarColorFor(currentColor));
    }

    /**
     * Called when the front tab moves to another page.
     */
    public void onPageChanged(View page) {
        updateColor(getPageColor(page));
    }

    private int getPageColor(View page) {
        return page instanceof SwipeWebView ? ((SwipeWebView) page).getDomainColor() : 0;
    }

    private int getBarColorFor(int color) {
        // 0 means the page has no domain colour; such pages, and all pages with colorful mode off,
        // get the default.
        if (color != 0 && (boolean) PrefsStore.getPref(activity, "colorfulMode", true)) {
            return color;
        }
        // 0xFF4C4C4C is an opaque grey, used until a defaultColor preference is stored.
        return (int) PrefsStore.getPref(activity, "defaultColor", 0xFF4C4C4C);
    }
}
