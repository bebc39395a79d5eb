/*
 * Deletes the selected entries after confirmation: each is removed from the panel's list and its
 * date_added is recorded in the sync manager's removed timestamps. For a signed-in user, top-level
 * children of the local bookmarks root with a matching date_added are also removed. The empty view
 * is then refreshed and the panel leaves edit mode.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;

class DeleteBookmarksClickListener implements DialogInterface.OnClickListener {

    final BookmarkHistoryPanel owner;

    DeleteBookmarksClickListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        for (MobileBookmarkBean item : owner.selectedItems) {
            owner.bookmarks.remove(item);
            // date_added acts as the entry's identity, both for this record and for the match
            // against local bookmarks below.
            BookmarkSyncManager.getInstance(owner.context).getRemovedTimestamps().add(item.getDate_added());
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            MobileBookmarkBean mobileBookmarkBean = BookmarkSyncManager.getInstance(owner.context).getLocalBookmarks();
            // Only the root's direct children are searched; entries nested in folders are not
            // visited by this loop.
            for (MobileBookmarkBean selectedItem : owner.selectedItems) {
                // Removing at j shifts later children down, so k shrinks and j steps back to
                // recheck the child moved into j.
                for (int j = 0, k=mobileBookmarkBean.getChildren().size(); j < k; j++) {
                    if (mobileBookmarkBean.getChildren().get(j).getDate_added() == selectedItem.getDate_added()) {
                        mobileBookmarkBean.getChildren().remove(j);
                        k--;
                        j--;
                    }
                }
            }
        }
        owner.adapter.updateEmptyView(owner.emptyView);
        // Leaving edit mode last, after all removals, so the list is already final when the mode
        // changes.
        owner.exitEditMode();
    }
}
