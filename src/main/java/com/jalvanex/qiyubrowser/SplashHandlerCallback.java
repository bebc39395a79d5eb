/*
 * Splash handler callback: message code 0 opens MainActivity and finishes the splash screen, and
 * other codes do nothing. Returning false lets the Handler's own handleMessage run as well.
 */
package com.jalvanex.qiyubrowser;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SplashHandlerCallback implements Handler.Callback {
    final SplashActivity activity;

    SplashHandlerCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (0 == msg.what) {
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
            this.activity.finish();
        }
        return false;
    }
}
