/*
 * Dialog button listener that sends a prepared Message to its target Handler when clicked, so the
 * creator chooses the click's effect beforehand.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.os.Message;

class SendMessageOnClickListener
implements DialogInterface.OnClickListener {
    SendMessageOnClickListener(QiyuWebViewFactory.QiyuWebViewClient client, Message message)
    {
        this.client = client;
        this.message = message;
    }

    final QiyuWebViewFactory.QiyuWebViewClient client;
    final Message message;

    public void onClick(DialogInterface dialog, int which)
    {
        message.sendToTarget();
    }
}
