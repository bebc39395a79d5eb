package com.jalvanex.qiyubrowser.manager;

import android.view.View;
import android.widget.Toast;

/**
 * "New tab" in the tab popup: opens a home tab, shown without the zoom animation.
 */
class NewWindowClickListener implements View.OnClickListener {
	final TabWindowManager owner;

	NewWindowClickListener(TabWindowManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// At the limit no tab is opened and only a short toast is shown.
		if (owner.tabs.size() >= TabWindowManager.MAX_TABS) {
			Toast.makeText(owner.activity, "窗口数量已达上限", Toast.LENGTH_SHORT).show();
			return;
		}
		owner.openNewTab(false);
	}
}
