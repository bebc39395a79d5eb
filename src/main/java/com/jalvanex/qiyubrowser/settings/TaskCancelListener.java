/*
 * Cancels the given SubmitTask, allowing thread interruption, when its progress dialog is
 * cancelled.
 */
package com.jalvanex.qiyubrowser.settings;

import android.content.DialogInterface;

/**
 * 取消任务
 */
class TaskCancelListener implements DialogInterface.OnCancelListener {

	final FeedbackFragment.SubmitTask task;

	TaskCancelListener(FeedbackFragment.SubmitTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
