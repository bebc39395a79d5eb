/*
 * Click handler for the rows of the clear-data dialog: a row whose id matches one of four cases
 * flips the checked state of its own checkbox, so tapping anywhere on that row toggles the option.
 * Views with any other id are ignored.
 */
package com.jalvanex.qiyubrowser;

import android.view.View;

import com.rey.material.widget.CheckBox;

class ClearDialogToggleListener implements View.OnClickListener {
    final CheckBox clearSearchBox;
    final CheckBox clearHistoryBox;
    final CheckBox clearCookiesBox;
    final CheckBox clearCacheBox;
    final MainActivity activity;

    ClearDialogToggleListener(MainActivity activity, CheckBox clearCacheBox, CheckBox clearHistoryBox,
                              CheckBox clearSearchBox, CheckBox clearCookiesBox) {
        this.activity = activity;
        this.clearCacheBox = clearCacheBox;
        this.clearHistoryBox = clearHistoryBox;
        this.clearSearchBox = clearSearchBox;
        this.clearCookiesBox = clearCookiesBox;
    }

    @Override
    public void onClick(View view) {
        // Each case reads the current state and writes its negation, so two taps on the same row
        // leave the box as it started.
        switch (view.getId()) {
            case R.id.ll_dialog_clear_clearCache:
                this.clearCacheBox.setChecked(!this.clearCacheBox.isChecked());
                return;
            case R.id.ll_dialog_clear_clearBrowseHistory:
                this.clearHistoryBox.setChecked(!this.clearHistoryBox.isChecked());
                return;
            case R.id.ll_dialog_clear_clearSearchHistory:
                this.clearSearchBox.setChecked(!this.clearSearchBox.isChecked());
                return;
            case R.id.ll_dialog_clear_clearCookies:
                this.clearCookiesBox.setChecked(!this.clearCookiesBox.isChecked());
                return;
            default:
                return;
        }
    }
}
