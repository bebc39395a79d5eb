/*
 * Negative-button listener for the HTTP auth dialog that QiyuWebViewClient builds; it keeps the
 * client and that request's handler, and its click cancels that one request.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    HttpAuthCancelListener(QiyuWebViewFactory.QiyuWebViewClient client, HttpAuthHandler handler)
    {
        this.client=client;
        this.handler=handler;
    }

    final HttpAuthHandler handler;
    final QiyuWebViewFactory.QiyuWebViewClient client;

    /**
     * Refuses the credentials request, so the page stops waiting for them.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        handler.cancel();
    }
}
