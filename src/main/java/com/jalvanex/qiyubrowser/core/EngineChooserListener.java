/*
 * Handles taps on the four rows of the engine dialog that SearchPanel.showEngineDialog builds. The
 * tapped row's index is saved as the "searchEngine" preference and the dialog is dismissed. The
 * dismissal runs EngineDismissListener, which turns that index into the search address, so this
 * class only stores the choice.
 */
package com.jalvanex.qiyubrowser.core;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class EngineChooserListener implements View.OnClickListener {

    /**
     * These indexes are what gets stored under "searchEngine". They must match the same constants
     * in EngineDismissListener and SearchPanel, which switch on the stored value.
     */
    private static final int ENGINE_BAIDU = 0;
    private static final int ENGINE_SOUGOU = 1;
    private static final int ENGINE_BING = 2;
    private static final int ENGINE_GOOGLE = 3;

    final SearchPanel owner;
    final AlertDialog dialog;

    EngineChooserListener(SearchPanel owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // A view id that matches no case saves nothing and leaves the dialog open.
        switch (v.getId()) {
            case R.id.rl_changeSearch_baidu:
                PrefsStore.putPref(owner.activity, "searchEngine", ENGINE_BAIDU);
                dialog.dismiss();
                break;

            case R.id.rl_changeSearch_sougou:
                PrefsStore.putPref(owner.activity, "searchEngine", ENGINE_SOUGOU);
                dialog.dismiss();
                break;

            case R.id.rl_changeSearch_bing:
                PrefsStore.putPref(owner.activity, "searchEngine", ENGINE_BING);
                dialog.dismiss();
                break;

            case R.id.rl_changeSearch_google:
                PrefsStore.putPref(owner.activity, "searchEngine", ENGINE_GOOGLE);
                dialog.dismiss();
                break;
        }

    }

}
