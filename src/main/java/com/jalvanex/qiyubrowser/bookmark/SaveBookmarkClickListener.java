/*
 * Validates edits from the bookmark edit dialog and writes them to the row at position. The first
 * failing check (empty name, then for url entries an empty address, then an address containsUrl
 * reports) shows a toast and returns without dismissing. Otherwise the name, and the url for url
 * entries, are set on the bean, the empty view is refreshed, the keyboard hidden and the dialog
 * dismissed.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;

class SaveBookmarkClickListener implements DialogInterface.OnClickListener {

    final BookmarkItemLongClickListener owner;

    final EditText nameInput;
    final boolean isUrlBookmark;
    final EditText urlInput;
    final int position;

    SaveBookmarkClickListener(BookmarkItemLongClickListener bookmarkItemLongClickListener, EditText nameInput, boolean isUrl, EditText urlInput, int position) {
        owner = bookmarkItemLongClickListener;
        this.nameInput = nameInput;
        isUrlBookmark = isUrl;
        this.urlInput = urlInput;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Length checks reject only empty text; a name of spaces passes.
        if (nameInput.getText().length() == 0) {
            Toast.makeText(owner.owner.activity, "名称不能为空", Toast.LENGTH_SHORT).show();
        }else if (isUrlBookmark && (urlInput.getText().length() == 0)) {
            Toast.makeText(owner.owner.activity, "地址不能为空", Toast.LENGTH_SHORT).show();
        }else if (isUrlBookmark && (BookmarkSyncManager.getInstance(owner.owner.context).containsUrl(urlInput.getText().toString(), owner.owner.bookmarks.get(position).getUrl()))) {
            Toast.makeText(owner.owner.activity, "书签已存在", Toast.LENGTH_SHORT).show();
        }else {
            // Changes go straight onto the bean in owner.owner.bookmarks; this listener saves no
            // file.
            owner.owner.bookmarks.get(position).setName(nameInput.getText().toString());
            if (isUrlBookmark) {
                owner.owner.bookmarks.get(position).setUrl(urlInput.getText().toString());
            }
            owner.owner.adapter.updateEmptyView(owner.owner.emptyView);
            DensityUtil.hideSoftInput(((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE), owner.owner.context);
            dialogInterface.dismiss();
        }
    }
}
