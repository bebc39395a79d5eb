/*
 * When its dialog is cancelled, clears the shared AccountManager.isLoggingIn flag and then cancels
 * the given login task, allowing it to be interrupted.
 */
package com.jalvanex.qiyubrowser.capture;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.util.Logger;

class CancelLoginListener implements DialogInterface.OnCancelListener{
    final AccountManager.LoginTask task;
    CancelLoginListener(AccountManager.LoginTask task) {
        this.task=task;
    }
    public void onCancel(DialogInterface dialog) {
        Logger.e("TAG","取消登录");
        AccountManager.isLoggingIn=false;
        task.cancel(true);
    }
}
