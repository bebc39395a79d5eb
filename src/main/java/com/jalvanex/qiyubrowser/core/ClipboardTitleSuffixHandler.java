/*
 * Copies a message's page title with a fixed suffix to the clipboard and shows a short toast; the
 * caller picks the suffix once, when it builds the handler.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class ClipboardTitleSuffixHandler
extends Handler {
    ClipboardTitleSuffixHandler(QiyuWebViewFactory.CopyPageMenu menu,String suffix)
    {
        owner=menu;
        this.suffix=suffix;
    }

    final String suffix;
    final QiyuWebViewFactory.CopyPageMenu owner;

    public void handleMessage(Message input)
    {
        // The two parts are joined with one space, so title "News" and suffix "x" give "News x";
        // if there is no title, the text "null" is copied.
        DensityUtil.copyToClipboard(owner.context, (input.getData().getString("title") + " " + suffix));
        Toast.makeText(owner.context, "拷贝到了剪切板", Toast.LENGTH_SHORT).show();
    }
}
