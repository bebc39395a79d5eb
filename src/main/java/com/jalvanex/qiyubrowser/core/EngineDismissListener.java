/*
 * Runs whenever the engine dialog closes, by a row tap or by cancelling. It turns the saved
 * "searchEngine" index into the prefix that SearchPanel appends encoded queries to. The prefix is
 * written to the shared static SearchPanel.searchUrl and persisted as "searchUrl", and then the
 * engine button icon is refreshed.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.util.PrefsStore;

class EngineDismissListener implements DialogInterface.OnDismissListener {

    private final static int ENGINE_BAIDU = 0;
    private final static int ENGINE_SOUGOU = 1;
    private final static int ENGINE_BING = 2;
    private final static int ENGINE_GOOGLE = 3;

    final SearchPanel owner;

    EngineDismissListener(SearchPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // 根据所选搜索引擎对应修改searchUrl
        switch ((int) PrefsStore.getPref(owner.activity, "searchEngine", ENGINE_BAIDU)) {
            case ENGINE_BAIDU:
                SearchPanel.searchUrl = "https://m.baidu.com/s?from=BAIDU_FROM_ID&word=";
                break;
            case ENGINE_SOUGOU:
                SearchPanel.searchUrl = "https://m.sogou.com/web/searchList.jsp?keyword=";
                break;
            case ENGINE_BING:
                SearchPanel.searchUrl = "https://www.bing.com/search?q=";
                break;
            case ENGINE_GOOGLE:
                SearchPanel.searchUrl = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=";
                break;
        }
        PrefsStore.putPref(owner.activity, "searchUrl", SearchPanel.searchUrl);

        owner.updateEngineIcon();

    }

}
