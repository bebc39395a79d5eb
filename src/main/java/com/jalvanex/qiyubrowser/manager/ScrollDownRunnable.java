package com.jalvanex.qiyubrowser.manager;

import android.view.View;
import android.view.ViewGroup;

import com.jalvanex.qiyubrowser.view.MaxHeightScrollView;

/**
 * Scrolls the tab popup so the row of the current tab is at the bottom of the visible rows.
 */
class ScrollDownRunnable implements Runnable {
	final TabWindowManager owner;
	final MaxHeightScrollView scrollView;

	ScrollDownRunnable(TabWindowManager owner, MaxHeightScrollView scrollView) {
		this.owner = owner;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Child i of the scroll view's single child is the row of tab i.
		View row = ((ViewGroup) scrollView.getChildAt(0)).getChildAt(owner.getCurrentIndex());
		// Bottom of the row minus the visible height, e.g. a row ending at 600 in a 400-high view
		// scrolls to 200.
		scrollView.scrollTo(0, row.getBottom() - scrollView.getHeight());
	}
}
