/*
 * Lets the Done key on the contact field's soft keyboard submit feedback by passing the submit
 * button to the fragment's shared click listener, but only when both fields hold text.
 */
package com.jalvanex.qiyubrowser.settings;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
* 软键盘的"回车"被点击后，如果反馈内容和联系方式都被填写，则尝试提交反馈信息
*/
class SubmitOnEnterListener implements TextView.OnEditorActionListener {
	final FeedbackFragment feedbackFragment;
	final FeedbackFragment.FeedbackClickListener clickListener;

	SubmitOnEnterListener(FeedbackFragment fragment,
			FeedbackFragment.FeedbackClickListener listener) {
		feedbackFragment = fragment;
		clickListener = listener;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (!feedbackFragment.commentEmpty && !feedbackFragment.contactEmpty) {
				clickListener.onClick(feedbackFragment.submitButton);
			}
		}
		// Returning false leaves the keyboard's default Done handling in place.
		return false;
	}
}
