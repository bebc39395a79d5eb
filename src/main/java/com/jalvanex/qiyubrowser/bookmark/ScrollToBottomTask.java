/*
 * Scrolls the home page's scroll view to its bottom, reaching it through the GroupExpandListener's
 * owner.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.widget.ScrollView;

class ScrollToBottomTask implements Runnable {

    final HomePageView.GroupExpandListener pageHolder;

    ScrollToBottomTask(HomePageView.GroupExpandListener holder) {
        pageHolder = holder;
    }

    @Override
    public void run() {
        pageHolder.owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
