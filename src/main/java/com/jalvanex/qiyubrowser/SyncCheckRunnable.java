/*
 * Background check that decides whether to sync the cloud database. On first run it only stores
 * the initial cloudJsonTimeStamp. Otherwise, a false needSyncNow forces an immediate sync; failing
 * that, a sync happens only when the JSON is reported as updated.
 */
package com.jalvanex.qiyubrowser;

import android.os.SystemClock;

import com.jalvanex.qiyubrowser.manager.CloudSyncManager;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class SyncCheckRunnable implements Runnable {
    final QiyuApplication application;
    final CloudSyncManager syncManager;

    SyncCheckRunnable(QiyuApplication app, CloudSyncManager syncManager) {
        this.application = app;
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        Logger.e("TAG", "运行监测数据同步更新的线程");
        // isFirstTime is only read here and never written, so this branch runs for as long as
        // something else leaves it true.
        boolean firstTime = (boolean) PrefsStore.getPref(application.getApplicationContext(), "isFirstTime", true);
        if (firstTime) {
            //        应用第一次运行 初始化json对应的时间戳
            PrefsStore.putPref(application.getApplicationContext(), "cloudJsonTimeStamp", application.parseTime("20151215194359"));
        } else {
            //        如果上次同步失败
            if (!((boolean) PrefsStore.getPref(application.getApplicationContext(), "needSyncNow", true))) {
                Logger.e("TAG", "上次同步失败，开始重新同步数据");
                // The 1.5 second sleeps block the calling thread, so this must run off the UI
                // thread. The return skips the update check after a forced sync.
                SystemClock.sleep(1500);
                syncManager.syncDatabase();
                return;
            }
            //        检测json是否更新
            if (syncManager.isJsonUpdated()) {
                Logger.e("TAG", "开始同步数据");
                SystemClock.sleep(1500);
                syncManager.syncDatabase();
            }
        }
    }
}
