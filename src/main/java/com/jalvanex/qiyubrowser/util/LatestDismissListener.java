/*
 * Clears UpdateChecker's static checking flag whenever the up-to-date dialog closes, whether by
 * its button or by cancel.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;

class LatestDismissListener implements DialogInterface.OnDismissListener {
	final UpdateHandler handler;

	LatestDismissListener(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		UpdateChecker.checking = false;
	}
}
