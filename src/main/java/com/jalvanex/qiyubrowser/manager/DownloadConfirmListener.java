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
	final boolean pauseable;
	final boolean silent;
	final String folder;
	final RequestCallBack callback;
	final String originalName;
	final DownloadManager manager;
	
	DownloadConfirmListener(DownloadManager dm, EditText et, boolean b1,
			String str1, boolean b2, boolean b3, String str2, RequestCallBack rcb, String str3) {
		manager = dm;
		text = et;
		isEditing = b1;
		url = str1;
		pauseable = b2;
		silent = b3;
		folder = str2;
		callback = rcb;
		originalName = str3;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = text.getText().toString();
		if (TextUtils.isEmpty(name)) {
            Toast.makeText(manager.context, "文件名不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			String path = PrefsStore.getPref(manager.context, "downloadPath", AppConstants.downloadsDir) + name;
			if (!isEditing) {
				manager.addDownload(url, name, path, pauseable, silent, folder, callback);
			} else {
				if (originalName.equals(name)) {
					// 文件名未改动
					manager.redownload(url, name, path, pauseable, silent, folder, callback);
				} else {
					// 文件名已改动
					manager.addDownload(url, name, path, pauseable, silent, folder, callback);
				}
			}
			DownloadToast.showDownloadAddedToast(manager.context);
			DensityUtil.hideSoftInput(text, manager.context);
			dialog.dismiss();
		}
	}
}
