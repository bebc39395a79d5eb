/*
 * Drives the speed text of one download row from numbered messages, handled on the looper this
 * handler was created on. Message 1 is a repeating tick that runs until its pending messages are
 * removed. Message 3 shows the paused text, 4 hides the speed view and 5 shows the failure text;
 * any other number is ignored.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class ProgressHandler extends Handler {
    final DownloadRecentView.DownloadItemHolder holder;

    ProgressHandler(DownloadRecentView.DownloadItemHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Shows the bytes loaded since the last tick and schedules the next tick in one second
                holder.velocityView.setVisibility(View.VISIBLE);
                String temp = DensityUtil.formatSize(holder.info.getProgress() - holder.lastProgress) + "/S";
                if (!temp.equals("0.00M/S") && !temp.equals("0.0M/S"))
                    holder.velocityView.setText(temp);
                // Saved so the next tick measures from here; the mark moves on even when a
                // formatted zero was skipped above.
                holder.lastProgress = holder.info.getProgress();
                holder.progressHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 3:
                holder.velocityView.setText("已暂停");
                break;
            case 4:
                holder.velocityView.setVisibility(View.GONE);
                break;
            case 5:
                holder.velocityView.setText("下载失败！");
                break;
        }
    }
}
