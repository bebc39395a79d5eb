/*
 * Copies the title from a message's data bundle into the intent given at construction, as its
 * title extra, replacing any earlier value under that key.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class TitleExtraHandler
extends Handler {
    TitleExtraHandler(QiyuWebViewFactory factory, Intent intent)
    {
        this.factory = factory;
        this.intent = intent;
    }

    final Intent intent;

    final QiyuWebViewFactory factory;

    public void handleMessage(Message msg)
    {
        intent.putExtra("title", msg.getData().getString("title"));
    }
}
