/*
 * Performs a silent login on a plain background thread: it calls authenticate with the password
 * marked as already hashed and, on success, fills the manager's currentUser, creates the per-user
 * directory and starts bookmark sync. Every failure, whatever the message, only clears
 * currentUser. It shares the static isLoggingIn flag with LoginTask, and it neither saves the
 * password nor touches any view.
 */
package com.jalvanex.qiyubrowser.capture;

import android.text.TextUtils;

import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

import java.io.File;

class LoginRunnable implements Runnable {
    final AccountManager manager;
    final String username;
    final String password;
    LoginRunnable(AccountManager manager, String username, String password){
        this.manager = manager;
        this.username = username;
        this.password = password;
    }
    @Override
    public void run() {
        AccountManager.isLoggingIn = true;

        // Blocks this thread for both SOAP calls; because encrypted is true, the password given
        // must already be an MD5 hash.
        String[] res = manager.authenticate(username, password, true);

        // If the flag was cleared while authenticate ran, currentUser is left untouched.
        if (AccountManager.isLoggingIn) {
            String msg = res[0];
            String userInfo = res[1];
            if (msg.equals("1")) {
                if (TextUtils.isEmpty(userInfo) || userInfo.indexOf("UserID") <= 0) {
                    manager.currentUser = null;
                } else {

                    manager.currentUser = manager.parseUserInfoFields(userInfo);
                    MenuPopupWindow.setInstanceNull();

                    File file = new File(
                            FileDirUtils.getStoragePath(manager.activity) + manager.currentUser.getUserID());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    BookmarkSyncManager.getInstance(manager.activity).startSync();
                }
            } else if (msg.contains("密码") || msg.contains("用户")) {
                manager.currentUser = null;
            } else if(msg.contains("封禁")){
                manager.currentUser=null;
            }else{
                manager.currentUser=null;
            }
            AccountManager.isLoggingIn = false;
        }
    }
}
