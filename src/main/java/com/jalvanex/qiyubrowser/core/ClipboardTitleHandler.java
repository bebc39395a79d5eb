/*
 * Copies the page title carried in a message's data bundle to the clipboard, using the owning
 * menu's context, then shows a short confirmation toast.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class ClipboardTitleHandler
extends Handler {
    ClipboardTitleHandler(QiyuWebViewFactory.CopyPageMenu menu)
    {
        owner=menu;
    }

    final QiyuWebViewFactory.CopyPageMenu owner;

    public void handleMessage(Message input)
    {
        DensityUtil.copyToClipboard(owner.context, input.getData().getString("title"));
        Toast.makeText(owner.context, "拷贝到了剪切板", Toast.LENGTH_SHORT).show();
    }
}
