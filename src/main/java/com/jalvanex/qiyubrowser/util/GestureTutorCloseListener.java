/*
 * Click listener that hides the gesture tutorial overlay for the activity it was built with,
 * through ScreenUtil.hideGestureTutor.
 */
package com.jalvanex.qiyubrowser.util;

import android.app.Activity;
import android.view.View;

final class GestureTutorCloseListener implements View.OnClickListener{

    final Activity activity;

    GestureTutorCloseListener(Activity act){
        activity=act;
    }

    @Override
    public void onClick(View v) {
        ScreenUtil.hideGestureTutor(activity);
    }
}
