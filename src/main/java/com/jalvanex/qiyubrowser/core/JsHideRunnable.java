/*
 * Runnable that calls goForward on the static MainActivity instance, which must already be set
 * when it runs.
 */
package com.jalvanex.qiyubrowser.core;

import com.jalvanex.qiyubrowser.MainActivity;

class JsHideRunnable implements Runnable {
    JsHideRunnable(QiyuWebViewFactory.MyJavaScriptInterface jsInterface)
    {
        this.jsInterface=jsInterface;
    }

    final QiyuWebViewFactory.MyJavaScriptInterface jsInterface;

    public void run()
    {
        MainActivity.instance.goForward();
    }
}
