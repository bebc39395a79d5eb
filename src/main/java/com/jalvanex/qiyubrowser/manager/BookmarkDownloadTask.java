/*
 * Runs one download-only pass on a background thread. It proceeds only when no sync is running and
 * a user is logged in, and then claims the shared isSyncing flag. It downloads and merges the
 * mobile tree only when the server version is newer than the stored mobileBookmarkTimestamp.
 * Afterwards it asks any open bookmark page to refresh.
 */
package com.jalvanex.qiyubrowser.manager;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class BookmarkDownloadTask implements Runnable {
    final BookmarkSyncManager manager;

    BookmarkDownloadTask(BookmarkSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // 正在同步或未登录时直接返回，不重置同步标志
            if(BookmarkSyncManager.isSyncing || AccountManager.getInstance().getUserInfo()==null){
                // Returning here skips the reset at the end, so a flag set by another run is left
                // for that run to clear.
                return;
            }
            BookmarkSyncManager.isSyncing = true;
            long serverTimeStamp = manager.fetchServerVersion("m");
            if (serverTimeStamp > (long) PrefsStore.getPref(manager.context, "mobileBookmarkTimestamp", 0l)) {
                manager.downloadMobileBookmarks(serverTimeStamp);
            }
            if(BookmarkHistoryActivity.bookmarkPage != null){
                BookmarkHistoryActivity.bookmarkPage.handler.sendEmptyMessage(0);
            }
        } catch (Exception ignored) {
        }
        // Reached after success or after any swallowed exception, so a failed download still
        // releases the flag.
        BookmarkSyncManager.isSyncing = false;
    }
}
