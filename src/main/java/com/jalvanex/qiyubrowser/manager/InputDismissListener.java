/*
 * Cancel-style dialog listener: hides the soft keyboard opened for the given EditText, then
 * dismisses the dialog without starting any download.
 */
package com.jalvanex.qiyubrowser.manager;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class InputDismissListener implements DialogInterface.OnClickListener {
	final EditText text;
	final DownloadManager manager;
	
	InputDismissListener(DownloadManager manager, EditText text) {
		this.manager = manager;
		this.text = text;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DensityUtil.hideSoftInput(text, manager.context);
		dialog.dismiss();
	}
}
