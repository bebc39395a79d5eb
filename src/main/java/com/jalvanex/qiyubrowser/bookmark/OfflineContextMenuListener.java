/*
 * Adds a single delete entry to the offline page list's context menu, with group, item id and
 * order all set to 0.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.view.ContextMenu;
import android.view.View;

class OfflineContextMenuListener implements View.OnCreateContextMenuListener {
    final OfflineHtmlView owner;

    OfflineContextMenuListener(OfflineHtmlView owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        contextMenu.add(0, 0, 0, "删除");
    }
}
