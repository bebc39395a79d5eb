/*
 * Handles taps and long presses on bookmark rows. In selection mode a tap only flips the row's
 * checkbox. Otherwise a url entry opens in the current tab and the panel's activity finishes,
 * while a folder entry is entered by saving the current parent in owner.pendingBookmarks and
 * showing the folder's children. A long press hands the row to the panel's edit mode.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.view.View;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.util.DensityUtil;

class BookmarkItemClickListener implements BookmarkAdapter.OnItemActionListener {

    final BookmarkHistoryPanel owner;

    BookmarkItemClickListener(BookmarkHistoryPanel bookmarkHistoryPanel) {
        owner = bookmarkHistoryPanel;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (owner.adapter.isSelectionMode()){
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_bookmark);
            // Only the checkbox flips here; the entry is neither opened nor entered while
            // selecting.
            checkBox.setChecked(!checkBox.isChecked());
        }else{
            // Any type other than "url" takes the folder branch.
            if (owner.bookmarks.get(position).getType().equals("url")) {
                String url = owner.bookmarks.get(position).getUrl();
                if (DensityUtil.isUrl(url)) {
                    //这串url可以直接用来访问
                    if (!DensityUtil.hasScheme(url)) {
                        //没有http:// ，https://等前缀
                        url = "http://" + url;
                    }
                } else {
                    //这串不是个url，用来搜索
                    url = SearchPanel.searchUrlFor(url);
                }
                MainActivity.instance.getCurrentTab().getHomeView().openUrl(url);
                owner.activity.finish();
            } else {
                //点击的是个文件夹
                owner.pendingBookmarks.add(owner.parentFolder);
                // The old parent was pushed just before this, so it is kept when parentFolder is
                // replaced.
                owner.parentFolder = owner.bookmarks.get(position);
                owner.activity.setTitleText(owner.parentFolder.getName());
                owner.bookmarks = owner.parentFolder.getChildren();
                // The adapter and empty view are refreshed after bookmarks is replaced, so an
                // empty folder shows the empty view.
                owner.adapter.setBookmarks(owner.bookmarks);
                owner.adapter.updateEmptyView(owner.emptyView);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        owner.enterEditMode(view, position);
    }
}
