/*
 * Dialog button listener that sends a prepared Message to its target Handler when clicked, so the
 * creator decides in advance what the click triggers.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.os.Message;

class SendMessageOnCancelListener
implements DialogInterface.OnClickListener {
    SendMessageOnCancelListener(QiyuWebViewFactory.QiyuWebViewClient client, Message message)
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
