/*
 * Opens an edit dialog for the entry at the tapped position, filled with its name and, for url
 * entries, its address. Saving goes to SaveBookmarkClickListener and cancelling to
 * CancelEditClickListener, both given this listener to reach the panel. The dialog's internal
 * handler is replaced by reflection with an AlertDialogHandler wrapping the dialog, and the
 * keyboard is requested on the name field after the dialog shows. Long presses do nothing here.
 */
package com.jalvanex.qiyubrowser.bookmark;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.util.AlertDialogHandler;
import com.jalvanex.qiyubrowser.util.DensityUtil;

import java.lang.reflect.Field;

class BookmarkItemLongClickListener implements BookmarkAdapter.OnItemActionListener {

    final BookmarkHistoryPanel owner;

    BookmarkItemLongClickListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onItemClick(View view, int position) {
        boolean isUrl = owner.bookmarks.get(position).getType().equals("url");
        View modifyView = View.inflate(owner.context, R.layout.alertdialog_addormodifybookmark, null);
        //对话框里的名称输入
        EditText bookName = (EditText) modifyView.findViewById(R.id.et_dialog_bookmarkTitle);
        //对话框里的地址输入
        EditText bookUrl = (EditText) modifyView.findViewById(R.id.et_dialog_bookmarkUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.AppCompatAlertDialogStyle);
        // The position and both inputs are captured now, so the save listener writes back to this
        // row when pressed.
        AlertDialog editDialog = builder.setPositiveButton("确定", new SaveBookmarkClickListener(this, bookName, isUrl, bookUrl, position))
                .setNegativeButton("取消", new CancelEditClickListener(this)).create();
        bookName.setText(owner.bookmarks.get(position).getName());
        bookName.setSelection(bookName.getText().length());
        // The cursor goes to the end and then all text is selected, so typing replaces the old
        // name.
        bookName.selectAll();
        if (!isUrl) {
            bookUrl.setVisibility(View.GONE);
        }
        // The url is filled even for folders; the field is hidden then and the save listener skips
        // it when isUrl is false.
        bookUrl.setText(owner.bookmarks.get(position).getUrl());
        editDialog.setTitle(isUrl?"编辑书签":"编辑目录");
        editDialog.setView(modifyView);
        editDialog.setCanceledOnTouchOutside(false);
        Field mAlert;
        // If any reflective lookup fails, the exception is ignored and the dialog shows with its
        // own handler.
        try {
            mAlert = editDialog.getClass().getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(editDialog);
            Field mHandler = mAlertController.getClass().getDeclaredField("mHandler");
            mHandler.setAccessible(true);
            mHandler.set(mAlertController, new AlertDialogHandler(editDialog));//进行包装
        } catch (Exception e) {
        }
        editDialog.show();
        // Runs after show(), once the name field belongs to a visible dialog.
        DensityUtil.showSoftInput(bookName, owner.context);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
