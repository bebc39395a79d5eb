/*
 * Applies suggestion replies on the thread that built the SearchPanel. A reply is used only while
 * its query still equals the input text; it then replaces the panel's suggestions and refreshes
 * the suggestion list.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings("ConstantConditions")
class SuggestionHandler extends Handler {

    final SearchPanel owner;

    SuggestionHandler(SearchPanel owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 0) { // 通知suggestionAdapter更新数据（联想记录）
            SuggestionFetcher fetcher = (SuggestionFetcher) msg.obj;
            // A reply for older text (replies may come out of order) is dropped.
            if (!fetcher.query.equals(owner.urlInput.getText().toString())) {
                return;
            }
            // The fetcher's list becomes the adapter's data as it is, without a copy.
            owner.suggestions = fetcher.suggestions;
            try {
                owner.suggestionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
