/*
 * Runnable that makes the activity's navigation bar visible again, reaching the activity through
 * the FullscreenListener that posted it.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

class ShowToolbarTask implements Runnable {

    final FullscreenListener outer;

    ShowToolbarTask(FullscreenListener outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.activity.navigationBarLayout.setVisibility(View.VISIBLE);
    }
}
