/*
 * Flips the delete dialog's checkbox when any part of its content row is clicked, so the whole row
 * works as the toggle and not only the box itself.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.view.View;

import com.rey.material.widget.CheckBox;

class CheckToggleListener implements View.OnClickListener {
    final DownloadRecentView.DeleteClickListener parent;
    final CheckBox checkBox;

    CheckToggleListener(DownloadRecentView.DeleteClickListener parent, CheckBox checkBox) {
        this.parent = parent;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
