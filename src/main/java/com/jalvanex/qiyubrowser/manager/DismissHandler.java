/*
 * Turns swipe-to-dismiss callbacks from the tab list into TabWindowManager.removeTab calls, and
 * lets every row be swiped away.
 */
package com.jalvanex.qiyubrowser.manager;

import android.widget.ListView;

import com.jalvanex.qiyubrowser.view.SwipeDismissListViewTouchListener;

class DismissHandler implements SwipeDismissListViewTouchListener.DismissCallbacks {
	final TabWindowManager owner;

	DismissHandler(TabWindowManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean canDismiss(int position) {
		return true;
	}

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		// Each removal shifts later indexes down, so this depends on the positions arriving in
		// descending order.
		for (int pos : reverseSortedPositions) {
			owner.removeTab(pos, true);
		}
	}
}
