/*
 * Dialog button handler that dismisses its dialog, so the dismiss listener attached to that dialog
 * runs.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{
	final UpdateHandler handler;
	DismissClickListener(UpdateHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
