/*
 * Fakes a finger tap on the comment field by dispatching a down event and then an up event to it
 * at the point (getLeft() + 10, getTop() + 10), so the field reacts as it would to a real touch.
 */
package com.jalvanex.qiyubrowser.settings;

import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * 模拟手指点一下反馈内容输入框（按下再抬起）
 */
class TapSimulator implements Runnable {

	final FeedbackFragment feedbackFragment;

	TapSimulator(FeedbackFragment fragment) {
		feedbackFragment = fragment;
	}

	@Override
	public void run() {
		// Down time and event time share one clock reading, which makes a zero-length tap.
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock
				.uptimeMillis(), MotionEvent.ACTION_DOWN, feedbackFragment.commentEdit.getLeft() + 10,
				feedbackFragment.commentEdit.getTop() + 10, 0);
		MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock
				.uptimeMillis(), MotionEvent.ACTION_UP, feedbackFragment.commentEdit.getLeft() + 10,
				feedbackFragment.commentEdit.getTop() + 10, 0);
		feedbackFragment.commentEdit.dispatchTouchEvent(down);
		feedbackFragment.commentEdit.dispatchTouchEvent(up);
	}
}
