/*
 * Runs a download-then-upload pass on a background thread, started after each bookmark add. It
 * returns when another run holds isSyncing or nobody is logged in, and otherwise claims the flag.
 * When the server's mobile version is newer than the stored one it fetches that tree and merges
 * its unseen entries into the in-memory current tree, skipping entries listed in
 * removedTimestamps. It then saves the user file, refreshes the page and clears the removal list.
 * Last, it zips and uploads the current tree and, on a reply containing succeed, records the sync
 * time and the returned version.
 */
package com.jalvanex.qiyubrowser.manager;

import android.net.Uri;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.NetworkUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class BookmarkUploadTask implements Runnable {
    final BookmarkSyncManager manager;
    BookmarkUploadTask(BookmarkSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // 正在同步或未登录时直接返回，不重置同步标志
            if(BookmarkSyncManager.isSyncing || AccountManager.getInstance().getUserInfo()==null){
                // An early return leaves the flag as set by whoever holds it.
                return;
            }
            BookmarkSyncManager.isSyncing = true;
            String id = AccountManager.getInstance().getUserInfo().getUserID();
            // 先下载，再上传
            long serverTimeStamp = manager.fetchServerVersion("m");
            // The stored timestamp defaults to 0, so a first run downloads whenever the server
            // reports any positive version.
            boolean needDownload = serverTimeStamp >
                    (long) PrefsStore.getPref(manager.context, "mobileBookmarkTimestamp" , 0l);
            if (needDownload) {
                MobileBookmarkBean mobileRoot = manager.fetchMobileBookmarks();
                // 下载成功后与当前书签树合并
                if (mobileRoot!=null){
                    // Folders need non-null children lists before mergeLocalBookmarks can recurse
                    // into them.
                    if (mobileRoot.getChildren() == null) {
                        List<MobileBookmarkBean> userChildren = new ArrayList<>();
                        mobileRoot.setChildren(userChildren);
                    }else {
                        manager.normalizeFolders(mobileRoot.getChildren());
                    }
                    // Server entries are added to bookmarkRoot and nothing is removed from it, so
                    // local edits survive and only server entries whose date_added is new are
                    // gained.
                    manager.mergeLocalBookmarks(manager.bookmarkRoot.getChildren(), mobileRoot.getChildren());
                    // Only the user file is saved. With nobody logged in this task has already
                    // returned.
                    manager.saveBookmarks(BookmarkSyncManager.USER_BOOKMARK_FILE);
                    if(BookmarkHistoryActivity.bookmarkPage!=null){
                        BookmarkHistoryActivity.bookmarkPage.handler.sendEmptyMessage(0);
                    }
                    // 完成merge后，清空removedTimeList
                    manager.removedTimestamps.clear();
                }
            }
            // 将Bookmarks打包为Bookmarks.zip
            manager.zipBookmarks(id);
            String u = (String) PrefsStore.getPref(manager.context, "username", "");
            String p = (String) PrefsStore.getPref(manager.context, "password", "");
            String link = "https://sync.example/sync/bookmark.aspx?a=upload" +
                    "&u=" + Uri.encode(u) + "&p=" + Uri.encode(p) + "&id=" + id + "&f=m";
            String path = FileDirUtils.getStoragePath(manager.context) + id + File.separator
                    + BookmarkSyncManager.BOOKMARKS_ZIP_NAME;
            // The zip uploaded here is the one zipBookmarks just wrote from bookmarkRoot,
            // including any merged entries.
            String result = NetworkUtil.uploadFile(link, 5000, path);
            // 上传成功更新timestamp
            Logger.e("TAG", "上传结果result = " + result);
            if (result.contains("succeed")) {
                String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
                PrefsStore.putPref(manager.context, "lastSyncTime", updateTime);
                JSONObject jsonObject = new JSONObject(result);
                // Storing the version returned for this upload means a later check that reports
                // the same version does not download the tree again. A reply without a numeric
                // version throws, the throw is swallowed, and the old timestamp stays.
                long timestamp = Long.parseLong(jsonObject.getString("version"));
                PrefsStore.putPref(manager.context, "mobileBookmarkTimestamp", timestamp);
            }
        } catch (Exception ignored) {
        }
        // Reached after success or any swallowed exception, so a failed upload still frees the
        // flag for the next run.
        BookmarkSyncManager.isSyncing = false;
    }
}
