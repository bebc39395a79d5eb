/*
 * Adds a folder named from the dialog input under the panel's current parent folder and saves
 * bookmarks. An empty name shows a toast and returns without calling dismiss. After adding, the
 * empty view is refreshed and bookmarks are saved to local_bm.json, plus user_bm.json when a user
 * is signed in; then the keyboard is hidden and the dialog dismissed.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;

class CreateFolderClickListener implements DialogInterface.OnClickListener {

    final BookmarkHistoryPanel owner;
    final EditText nameInput;

    CreateFolderClickListener(BookmarkHistoryPanel bookmarkHistoryPanel, EditText nameInput) {
        owner = bookmarkHistoryPanel;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String folderName = nameInput.getText().toString();
        // TextUtils.isEmpty rejects only zero length; a name of spaces is accepted.
        if (TextUtils.isEmpty(folderName)){
            Toast.makeText(owner.activity, "名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        BookmarkSyncManager.getInstance(owner.context).addFolder(folderName, owner.parentFolder);
        owner.adapter.updateEmptyView(owner.emptyView);
        if (AccountManager.getInstance().getUserInfo() != null) {
            BookmarkSyncManager.getInstance(owner.context).saveBookmarks("local_bm.json");
            BookmarkSyncManager.getInstance(owner.context).saveBookmarks("user_bm.json");
        }else {
            BookmarkSyncManager.getInstance(owner.context).saveBookmarks("local_bm.json");
        }
        DensityUtil.hideSoftInput(((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE), owner.context);
        dialogInterface.dismiss();
    }
}
