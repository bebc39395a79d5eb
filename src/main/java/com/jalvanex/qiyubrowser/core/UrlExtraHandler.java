/*
 * Copies the url from a message's data bundle into the intent given at construction, as its url
 * extra, replacing any earlier value under that key.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class UrlExtraHandler
extends Handler {
    UrlExtraHandler(QiyuWebViewFactory factory, Intent intent)
    {
        this.factory=factory;
        this.intent=intent;
    }

    final Intent intent;

    final QiyuWebViewFactory factory;

    public void handleMessage(Message msg)
    {
        intent.putExtra("url", msg.getData().getString("url"));
    }
}
