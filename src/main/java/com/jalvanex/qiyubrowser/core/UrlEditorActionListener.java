/*
 * Handles the keyboard's done action in the address field. Non-empty text is recorded in search
 * history unless incognito is on, and pendingUrl is opened; empty text only closes the panel.
 */
package com.jalvanex.qiyubrowser.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.util.PrefsStore;

@SuppressWarnings("ConstantConditions")
class UrlEditorActionListener implements TextView.OnEditorActionListener {

    final SearchPanel owner;

    UrlEditorActionListener (SearchPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!v.getText().toString().isEmpty()) {
                if (!(boolean) PrefsStore.getPref(owner.activity, "isIncognito", false)) {
                    // The title is the raw typed text; pendingUrl was already computed from that
                    // same text by UrlTextWatcher.
                    String title = owner.urlInput.getText().toString();
                    long time = System.currentTimeMillis();
                    owner.historyStore.addSearchHistory(title, owner.pendingUrl, time);
                }
                owner.loadUrl(owner.pendingUrl);
            } else {
                owner.hide();
            }
        }
        // Returning false leaves the action unconsumed, so the system may still apply its default
        // handling.
        return false;
        
    }

}
