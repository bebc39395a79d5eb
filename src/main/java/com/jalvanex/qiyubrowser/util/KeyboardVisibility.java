package com.jalvanex.qiyubrowser.util;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A touchscreen keyboard is considered visible if it takes up at least 100dp of
 * vertical screen height.
 * 
 */
public class KeyboardVisibility {

	/**
	 * Minimum height of keyboard, in density independent pixels.
	 */
	static final int keyboardThresholdDp = 100;

	/**
	 * Mirrors the last state seen by any registered listener; with several listeners, the most
	 * recent change wins.
	 */
	public static boolean keyboardShown = false;

	/**
	 * Callback interface for changes in keyboard status.
	 */
	public interface OnKeyboardVisibilityListener {
		/**
		 * Called when the visibility of the keyboard changes.
		 * 
		 * @param visible
		 *            true if the keyboard is visible, otherwise false.
		 */
		void onVisibilityChanged(boolean visible);
	}

	/**
	 * Registers the given listener to receive events on whether a touchscreen
	 * keyboard is visible or not.
	 * 
	 * @param activity
	 *            activity containing keyboard
	 * @param listener
	 *            listener notified of keyboard visibility changes
	 */
	public static void registerKeyboardListener(
			@NonNull Activity activity,
			@NonNull OnKeyboardVisibilityListener listener) {
		// Measures the first child of the content frame; it throws if that frame has no child yet,
		// so call this after setContentView.
		final View contentView = getRootContent(activity);
		final ViewTreeObserver observer = contentView.getViewTreeObserver();
		KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(activity,
				contentView, listener);
		// The listener is never removed, so it lives as long as the view tree.
		observer.addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * android.R.id.content is the frame that holds the layout passed to setContentView.
	 */
	private static View getRootContent(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
	}
}
