/*
 * Handles the add-navigation dialog's confirm button. It reads the title and URL fields and
 * rejects an empty title or URL with a toast, leaving the dialog open. Otherwise it adds the entry
 * through NavigationPanel, hides the soft keyboard and dismisses the dialog.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class AddNavigationListener implements DialogInterface.OnClickListener {
    final NavigationPanel panel;
    final EditText titleInput;
    final EditText urlInput;

    AddNavigationListener(NavigationPanel panel, EditText titleInput, EditText urlInput) {
        this.panel = panel;
        this.titleInput = titleInput;
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = titleInput.getText().toString();
        String url = urlInput.getText().toString();
        // Title is checked before URL, so when both are empty only the title toast appears.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(panel.context, "标题不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(url)) {
            Toast.makeText(panel.context, "网址不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            panel.addNavigation(title,url);
            DensityUtil.hideSoftInput(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE), panel.context);
            dialog.dismiss();
        }
    }
}
