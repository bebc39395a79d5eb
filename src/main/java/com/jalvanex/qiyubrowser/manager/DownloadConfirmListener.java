/*
 * Handles the confirm button of a download name dialog. It builds the target path from the
 * "downloadPath" preference, or the default downloads directory, plus the typed name. It then asks
 * DownloadManager to add a new download or to download again.
 */
package com.jalvanex.qiyubrowser.manager;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.DownloadToast;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final EditText text;
	final boolean isEditing;
	final String url;
	final boolean autoResume;
	final boolean autoRename;
	final String mimetype;
	final RequestCallBack callback;
	final String originalName;
	final DownloadManager manager;
	
	DownloadConfirmListener(DownloadManager manager, EditText text, boolean isEditing,
			String url, boolean autoResume, boolean autoRename, String mimetype, RequestCallBack callback, String originalName) {
		this.manager = manager;
		this.text = text;
		this.isEditing = isEditing;
		this.url = url;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.mimetype = mimetype;
		this.callback = callback;
		this.originalName = originalName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = text.getText().toString();
		// An empty name only shows a toast; nothing is queued and dismiss is not called.
		if (TextUtils.isEmpty(name)) {
            Toast.makeText(manager.context, "文件名不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The name is appended with no separator, so a stored directory "dl/" and the name
			// "a.apk" give "dl/a.apk".
			String path = PrefsStore.getPref(manager.context, "downloadPath", AppConstants.downloadsDir) + name;
			if (!isEditing) {
				manager.addDownload(url, name, path, autoResume, autoRename, mimetype, callback);
			} else {
				// When editing, an unchanged name downloads the same file again, while a changed
				// name starts a separate download under the new name.
				if (originalName.equals(name)) {
					// 文件名未改动
					manager.redownload(url, name, path, autoResume, autoRename, mimetype, callback);
				} else {
					// 文件名已改动
					manager.addDownload(url, name, path, autoResume, autoRename, mimetype, callback);
				}
			}
			DownloadToast.showDownloadAddedToast(manager.context);
			DensityUtil.hideSoftInput(text, manager.context);
			dialog.dismiss();
		}
	}
}
