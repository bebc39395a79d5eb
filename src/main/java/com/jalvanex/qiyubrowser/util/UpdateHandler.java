/*
 * Runs the update flow's UI steps on the looper of the thread that created it. Each message's what
 * selects the step, and arg1 and arg2 carry results. A check result (0) shows a new-version prompt
 * or, for manual checks, an up-to-date notice, and both are held in UpdateChecker.updateDialog.
 * Progress (1), completion (2), cancel (4) and verification failure (3) act on the checker's
 * progress dialog or show toasts. Any exception is caught and printed, so it does not propagate
 * out of handleMessage.
 */
package com.jalvanex.qiyubrowser.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.MainActivity;

class UpdateHandler extends Handler {
    final UpdateChecker manager;

    UpdateHandler(UpdateChecker manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0: //查询更新
                    if (msg.arg1 == 1) {//发现新版本
                        // The size is shown with integer division by 1000, so 2345678 appears as
                        // 2345KB.
                        int updateFileSize = msg.arg2;
                        // Closing any previous dialog first keeps a single prompt on screen. Its
                        // dismiss listener still runs and clears the checking flag.
                        if (UpdateChecker.updateDialog != null) {
                            UpdateChecker.updateDialog.dismiss();
                            UpdateChecker.updateDialog = null;
                        }
                        UpdateChecker.updateDialog = new AlertDialog.Builder(manager.context)
                                .setTitle("软件更新")
                                .setMessage(
                                        "您当前版本 是" + DensityUtil.getVersionName(manager.context)
                                                + "， 发现新版本 "
                                                + manager.latestVersion + "("
                                                + String.format("%d", updateFileSize / 1000)
                                                + "KB)，是否要立即更新？")
                                .setPositiveButton("更新", new UpdateClickListener(this))
                                .setNegativeButton(manager.autoCheck ? "不再提示该版本" : "取消", new IgnoreVersionClickListener(this)).create();
                        UpdateChecker.updateDialog.setOnDismissListener(new UpdateDismissListener(this));
                        MainActivity.updateDialogShown = true;
                        UpdateChecker.updateDialog.show();
                    } else if (msg.arg1 == 0 && !manager.autoCheck) {//当前为最新版本
                        if (UpdateChecker.updateDialog != null) {
                            UpdateChecker.updateDialog.dismiss();
                            UpdateChecker.updateDialog = null;
                        }
                        UpdateChecker.updateDialog = new AlertDialog.Builder(manager.context).setTitle("软件更新")
                                .setMessage("已是最新版本！").setPositiveButton("确定", new DismissClickListener(this)).create();
                        UpdateChecker.updateDialog.setOnDismissListener(new LatestDismissListener(this));
                        UpdateChecker.updateDialog.show();
                    } else if (manager.autoCheck) {
                        UpdateChecker.checking = false;
                    }
                    break;
                case 1: //需要更新进度
                    // arg1 goes straight to the dialog as the progress value, so the checker's
                    // progress dialog must already exist.
                    manager.progressDialog.setProgress(msg.arg1);
                    break;
                case 2: //更新下载状态
                    // The progress dialog closes before arg1 is examined, so a status outside 0 to
                    // 4 only closes it.
                    manager.progressDialog.cancel();
                    if (msg.arg1 == 0) {//下载完成
                        manager.installApk();
                    } else if (msg.arg1 == 1) {//空间不足或读写错误
                        Toast.makeText(manager.context, "当前SD卡空间不足或读取发生错误，无法完成下载任务", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 2) {//网络错误
                        Toast.makeText(manager.context, "网络无法连接或网速过慢，无法完成下载任务", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 3) {//下载过程出错
                        Toast.makeText(manager.context, "下载过程出错！", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 4) {//安装包验证失败
                        Toast.makeText(manager.context,
                                "安装包验证失败，你的手机可能已被电信运营商劫持，请重试或从旗鱼浏览器网站下载！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4: //下载被取消了
                    manager.progressDialog.cancel();
                    break;
                case 3: //安装包验证失败
                    Toast.makeText(manager.context,
                            "APK安装包验证失败，你的手机可能已被电信运营商劫持！", Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
