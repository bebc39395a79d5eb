package com.jalvanex.qiyubrowser.manager;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

/**
 * Before the tab manager page is first drawn, sets its background to the blurred screenshot of the
 * main screen, then removes itself so it runs once per show.
 */
class PreDrawBackground implements ViewTreeObserver.OnPreDrawListener {
	final TabWindowManager owner;
	final Bitmap screenshot;

	PreDrawBackground(TabWindowManager owner, Bitmap screenshot) {
		this.owner = owner;
		this.screenshot = screenshot;
	}

	@Override
	public boolean onPreDraw() {
		// Removed before any other work, so the background is built at most once per show even if
		// building it throws.
		owner.multiWindowView.getViewTreeObserver().removeOnPreDrawListener(this);
		// Without a screenshot the page keeps the background of its layout.
		if (screenshot != null) {
			owner.multiWindowView.setBackground(owner.createBlurredBackground(screenshot,
					owner.multiWindowView));
		}
		// true lets this frame draw, already with the new background.
		return true;
	}
}
