/*
 * Intercepts messages for the factory's handler. Code 2 drops any queued code 1 messages, code 1
 * clears the factory's pending flag, and any other code returns false so the handler's own
 * handleMessage runs.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Handler;
import android.os.Message;

class FactoryMessageCallback
implements Handler.Callback {
    FactoryMessageCallback(QiyuWebViewFactory factory)
    {
        this.factory=factory;
    }

    final QiyuWebViewFactory factory;

    public boolean handleMessage(Message input)
    {
        if (input.what==2) {
            // Cancelling the queued code 1 messages means the pending flag stays set until a new
            // code 1 message arrives.
            factory.handler.removeMessages(1);
        } else {
            if (input.what==1) {
                factory.pending=false;
            } else {
                return false;
            }
        }
        return true;
    }
}
