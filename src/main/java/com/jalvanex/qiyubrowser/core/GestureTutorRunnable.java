package com.jalvanex.qiyubrowser.core;

import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;

class GestureTutorRunnable implements Runnable {
    GestureTutorRunnable(QiyuWebViewFactory.QiyuChromeClient client)
    {
        factory=client;
    }

    final QiyuWebViewFactory.QiyuChromeClient factory;

    /**
     * Shows the gesture tutor only once: the preference is cleared before the tutor is shown, so a
     * later run skips it.
     */
    public void run()
    {
        Boolean showTutor =(Boolean)PrefsStore.getPref(factory.activity, "showGestureTutor", true);
        if (showTutor.booleanValue()) {
            PrefsStore.putPref(factory.activity, "showGestureTutor", Boolean.valueOf(false));
            ScreenUtil.showGestureTutor(factory.activity);
        }
    }
}
