/*
 * Swallows every touch on a view by reporting each event as handled.
 */
package com.jalvanex.qiyubrowser.util;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
