/*
 * Runs one full sync on a background thread, started by startSync, which has already set
 * isSyncing. If the server's mobile version is newer it downloads and merges. If the version call
 * yields 0 it writes the current tree as the user file. It then always uploads, fetches PC
 * bookmarks, refreshes the open page and releases the flag.
 */
package com.jalvanex.qiyubrowser.manager;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class BookmarkSyncTask implements Runnable {
    final BookmarkSyncManager manager;
    BookmarkSyncTask(BookmarkSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            long serverTimeStamp = manager.fetchServerVersion("m");
            if (serverTimeStamp > (long) PrefsStore.getPref(manager.context, "mobileBookmarkTimestamp", 0l)) {
                manager.downloadMobileBookmarks(serverTimeStamp);
            } else if (serverTimeStamp == 0) {
                manager.saveBookmarks(BookmarkSyncManager.USER_BOOKMARK_FILE);
                manager.loadBookmarkTrees();
            }
            manager.uploadUserBookmarks();
            manager.downloadPcBookmarks();
            if(BookmarkHistoryActivity.bookmarkPage != null){
                BookmarkHistoryActivity.bookmarkPage.handler.sendEmptyMessage(0);
            }
        } catch (Exception ignored) {
        }
        // The flag is released even when a step threw, because the exception is swallowed above.
        BookmarkSyncManager.isSyncing = false;
    }
}
