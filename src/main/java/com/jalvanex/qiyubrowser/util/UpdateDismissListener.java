/*
 * Clears UpdateChecker's static checking flag whenever the new-version prompt closes, whichever
 * button or cancel caused it.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnDismissListener{
	final UpdateHandler handler;
	UpdateDismissListener(UpdateHandler handler){
		this.handler = handler;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		UpdateChecker.checking  = false;
	}
}
