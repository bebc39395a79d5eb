/*
 * Keeps the panel's selection in step with row checkboxes. Each change flags the bean, adds it to
 * or removes it from owner.selectedItems, then recomputes the edit bar's delete and move buttons
 * from the whole selection.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.view.View;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;

class BookmarkSelectListener implements BookmarkAdapter.OnCheckedListener {

    final BookmarkHistoryPanel owner;

    BookmarkSelectListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked, int position) {
        owner.bookmarks.get(position).setIsSelected(isChecked);
        if (isChecked) {
            owner.selectedItems.add(owner.bookmarks.get(position));
        } else {
            owner.selectedItems.remove(owner.bookmarks.get(position));
        }
        // Delete is enabled exactly when at least one entry is selected.
        owner.editBar.findViewById(R.id.tv_bookmark_delete).setEnabled(owner.selectedItems.size() > 0);
        //有选中项时：当前目录不是currentFolder则可移动，否则列表里须还有未选中的文件夹
        if (owner.selectedItems.size() > 0) {
            // Outside currentFolder, moving is allowed; inside it, some folder in the list must
            // stay unselected to be a target, e.g. selecting every folder there disables move.
            if (owner.parentFolder != owner.currentFolder) {
                owner.editBar.findViewById(R.id.tv_bookmark_moveTo).setEnabled(true);
            } else {
                boolean hasUnselectedFolder = false;
                for (MobileBookmarkBean item : owner.bookmarks) {
                    if (item.getType().equals("folder") && !item.isSelected()) {
                        hasUnselectedFolder = true;
                        break;
                    }
                }
                owner.editBar.findViewById(R.id.tv_bookmark_moveTo).setEnabled(hasUnselectedFolder);
            }
        } else {
            owner.editBar.findViewById(R.id.tv_bookmark_moveTo).setEnabled(false);
        }
    }
}
