/*
 * Receives messages on the handler's looper and, for code 0 only, makes the owning panel reload
 * its bookmarks; other codes are ignored.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.os.Handler;
import android.os.Message;

class BookmarkHandler extends Handler {

    final BookmarkHistoryPanel owner;

    BookmarkHandler(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.reloadBookmarks();
                break;
        }
    }
}
