/*
 * Shows a short toast confirming a queued download and the save path from the downloadPath
 * preference, else the default downloads directory.
 */
package com.jalvanex.qiyubrowser.util;

import android.content.Context;
import android.widget.Toast;

public class DownloadToast {

    public static void showDownloadAddedToast(Context cxt){
        String toastContent="已加入下载任务\n保存在"+ PrefsStore.getPref(cxt, "downloadPath", AppConstants.downloadsDir);
        Toast.makeText(cxt,toastContent, Toast.LENGTH_SHORT).show();
    }

}
