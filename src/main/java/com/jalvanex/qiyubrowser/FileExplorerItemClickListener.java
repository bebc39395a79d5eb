/*
 * Turns a tap on a row of the file explorer list into showDirectory for that row's "path" value;
 * position indexes activity.fileList, so that list must match the shown rows' order.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped folder ("..." is the parent folder).
 */
class FileExplorerItemClickListener implements AdapterView.OnItemClickListener {
    final FileExplorerActivity activity;

    FileExplorerItemClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showDirectory((String) activity.fileList.get(position).get("path"));
    }
}
