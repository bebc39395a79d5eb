/*
 * Shows the gesture tutorial at most once per stored preference. It reads showGestureTutor, which
 * counts as true when unset, and writes false before showing the tutorial.
 */
package com.jalvanex.qiyubrowser.core;

import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;

class GestureTutorRunnable implements Runnable {
    GestureTutorRunnable(QiyuWebViewFactory.QiyuChromeClient client)
    {
        this.client=client;
    }

    final QiyuWebViewFactory.QiyuChromeClient client;

    public void run()
    {
        Boolean showTutor =(Boolean)PrefsStore.getPref(client.activity, "showGestureTutor", true);
        if (showTutor.booleanValue()) {
            // The flag is cleared before the tutorial opens, so a later run skips it even if
            // showing fails.
            PrefsStore.putPref(client.activity, "showGestureTutor", Boolean.valueOf(false));
            ScreenUtil.showGestureTutor(client.activity);
        }
    }
}
