/*
 * Dialog confirm handler that checks four checkboxes and, for each one that is checked, clears one
 * kind of browser data: the WebView cache, browsing history, search history or cookies. The steps
 * run in that order and do not depend on each other. The success toast appears only when at least
 * one box was checked, so confirming with all boxes unchecked does nothing.
 */
package com.jalvanex.qiyubrowser;

import android.content.DialogInterface;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;

class ClearDataConfirmListener implements DialogInterface.OnClickListener {
    final CheckBox clearSearchBox;
    final CheckBox clearHistoryBox;
    final CheckBox clearCookiesBox;
    final CheckBox clearCacheBox;
    final MainActivity activity;

    /**
     * Parameters come in cache, history, search, cookies order, which differs from the field
     * order, so callers must follow this list and not the fields.
     */
    ClearDataConfirmListener(MainActivity activity, CheckBox clearCacheBox, CheckBox clearHistoryBox,
                             CheckBox clearSearchBox, CheckBox clearCookiesBox) {
        this.activity = activity;
        this.clearCacheBox = clearCacheBox;
        this.clearHistoryBox = clearHistoryBox;
        this.clearSearchBox = clearSearchBox;
        this.clearCookiesBox = clearCookiesBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        boolean cleared = false;
        if (this.clearCacheBox.isChecked()) {
            cleared = true;
            // WebView cache is shared by the whole app, so a short-lived view is enough to clear
            // it, and it is destroyed straight after.
            SwipeWebView webView = new SwipeWebView(this.activity);
            webView.clearCache(true);
            webView.destroy();
        }
        if (this.clearHistoryBox.isChecked()) {
            cleared = true;
            new BookmarkHistoryDao(this.activity).clearHistory();
        }
        if (this.clearSearchBox.isChecked()) {
            cleared = true;
            new BookmarkHistoryDao(this.activity).clearSearchHistory();
        }
        if (this.clearCookiesBox.isChecked()) {
            cleared = true;
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
            } else {
                // Before Lollipop a CookieSyncManager must be created before the CookieManager is
                // used. On Lollipop and later, removal runs asynchronously, and the null callback
                // means no completion notice comes back.
                CookieSyncManager.createInstance(this.activity);
                cookieManager.removeAllCookie();
            }
        }
        if (cleared) {
            Toast.makeText(this.activity, R.string.dialog_clear_toast_success, Toast.LENGTH_SHORT).show();
        }
    }
}
