package com.jalvanex.qiyubrowser.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.entity.UpgradeBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the config host for the latest version (an UpgradeBean as JSON), offers it through
 * UpdateHandler, downloads the APK with a progress dialog, verifies it and hands it to the
 * installer. Automatic checks skip a version the user chose to ignore.
 */
public class UpdateChecker {

    /**
     * The update info, kept beside the remote config on the same host.
     */
    private static final String UPDATE_INFO_URL = "http://config.example/qiyu/android_upgrade.json?r=";
    /**
     * The type the package installer opens.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The one new-version or up-to-date dialog on screen.
     */
    static AlertDialog updateDialog;
    /**
     * True from the start of a check until its dialog goes away, so checks never overlap.
     */
    static boolean checking;

    final Context context;
    final boolean autoCheck;
    final String packageName;
    String latestVersion;
    ProgressDialog progressDialog;
    /**
     * Set when the progress dialog goes away; the download stops when it sees it.
     */
    boolean progressDismissed;

    /**
     * Results from the worker threads reach the dialogs through this handler.
     */
    private final Handler handler;
    private UpgradeBean upgradeBean;
    private File apkFile;

    public UpdateChecker(Context context, boolean autoCheck) {
        this.context = context;
        this.autoCheck = autoCheck;
        // Compared with the downloaded APK and used in the file name and the ignore key.
        this.packageName = context.getPackageName();
        this.handler = new UpdateHandler(this);
    }

    /**
     * Starts a check in the background; the result comes back as message 0 (arg1 1: new version
     * with arg2 its size in bytes; arg1 0: up to date).
     */
    public void check() {
        // Checks share one static flag, so a call while any instance is checking is dropped.
        if (checking) {
            return;
        }
        checking = true;
        new Thread(new CheckTask()).start();
    }

    /**
     * Shows the progress dialog and downloads the new version in the background.
     */
    void downloadUpdate() {
        // Reset because the same instance may download again after a cancel.
        progressDismissed = false;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 0 to 100, matching the percent in message 1.
        progressDialog.setMax(100);
        // Outside touches do not close it; back still can, and any dismiss stops the download.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new CancelClickListener(this));
        progressDialog.setOnDismissListener(new ProgressDismissListener(this));
        progressDialog.show();
        new Thread(new DownloadTask()).start();
    }

    /**
     * Opens the downloaded APK in the installer, once its package name and version are those
     * announced; otherwise message 3.
     */
    void installApk() {
        // Reads the package info from the archive file; null when it is not a valid APK.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        if (info == null || !packageName.equals(info.packageName)
                || info.versionCode != upgradeBean.getVersionCode()) {
            // The file is removed so a wrong APK is never offered again.
            apkFile.delete();
            handler.sendEmptyMessage(3);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
        context.startActivity(intent);
    }

    private int getCurrentVersionCode() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }

    private class CheckTask implements Runnable {
        @Override
        public void run() {
            try {
                // The cache buster fills the "r=" parameter at the end of the URL.
                HttpURLConnection connection = (HttpURLConnection) new URL(UPDATE_INFO_URL + DensityUtil.cacheBuster()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // A non-200 answer is thrown into the catch below and treated like no answer.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("update info: HTTP " + connection.getResponseCode());
                }
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                is.close();
                connection.disconnect();
                // Gson returns null for an empty body; the null then fails below and is caught.
                upgradeBean = new Gson().fromJson(out.toString("UTF-8"), UpgradeBean.class);
                latestVersion = upgradeBean.getVersionName();
                // Compared by versionCode; the version name only names the file and the ignore
                // key.
                boolean newer = upgradeBean.getVersionCode() > getCurrentVersionCode();
                if (newer && autoCheck) {
                    // The version the user chose not to be told of again (IgnoreVersionClickListener).
                    String ignored = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                            .getString("ignroNewVersion", "");
                    // The key is package name, "-", version name, e.g. "pkg-1.2.0"; manual checks
                    // always show a newer version.
                    newer = !ignored.equals(packageName + "-" + latestVersion);
                }
                if (newer) {
                    // The announced size is text; a non-number or a size above Integer.MAX_VALUE
                    // throws and is caught.
                    handler.obtainMessage(0, 1, Integer.parseInt(upgradeBean.getPackageSize().trim())).sendToTarget();
                } else {
                    handler.obtainMessage(0, 0, 0).sendToTarget();
                }
            } catch (Exception e) {
                // No answer: nothing is shown, and a later check may run.
                e.printStackTrace();
                // Reset only on failure; after a result it stays set until that dialog goes away.
                checking = false;
            }
        }
    }

    /**
     * Message 1 carries the progress in percent; message 2 the outcome (arg1 0 done, 1 storage
     * error, 2 network error, 3 download error, 4 size not the announced one); message 4 a
     * cancel.
     */
    private class DownloadTask implements Runnable {
        @Override
        public void run() {
            // null when external storage is not available: storage error.
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                handler.obtainMessage(2, 1, 0).sendToTarget();
                return;
            }
            // Named like the ignore key, e.g. "pkg-1.2.0.apk"; an old file of that name is
            // overwritten.
            apkFile = new File(dir, packageName + "-" + latestVersion + ".apk");
            HttpURLConnection connection;
            InputStream is;
            try {
                connection = (HttpURLConnection) new URL(upgradeBean.getDownloadurl()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    handler.obtainMessage(2, 3, 0).sendToTarget();
                    return;
                }
                is = connection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                // Failure to connect or to open the stream: network error.
                handler.obtainMessage(2, 2, 0).sendToTarget();
                return;
            }
            long expected = Long.parseLong(upgradeBean.getPackageSize().trim());
            // getContentLength gives -1 when the length is unknown; the announced size is used
            // instead.
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : expected;
            long downloaded = 0;
            int progress = 0;
            OutputStream out = null;
            try {
                out = new FileOutputStream(apkFile);
                byte[] buffer = new byte[8192];
                int length;
                while (true) {
                    // Checked before each read, so a cancel takes effect within one read, which
                    // can last up to the 10 s read timeout.
                    if (progressDismissed) {
                        out.close();
                        is.close();
                        connection.disconnect();
                        apkFile.delete();
                        handler.sendEmptyMessage(4);
                        return;
                    }
                    try {
                        // Read failures count as network errors, write failures as storage errors.
                        length = is.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        out.close();
                        apkFile.delete();
                        handler.obtainMessage(2, 2, 0).sendToTarget();
                        return;
                    }
                    if (length == -1) {
                        break;
                    }
                    out.write(buffer, 0, length);
                    downloaded += length;
                    // Whole percent, e.g. 3 MB of 12 MB gives 25; only changes are sent, so there
                    // are about 100 messages at most.
                    int newProgress = (int) (downloaded * 100 / total);
                    if (newProgress != progress) {
                        progress = newProgress;
                        handler.obtainMessage(1, progress, 0).sendToTarget();
                    }
                }
                out.close();
                is.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                apkFile.delete();
                handler.obtainMessage(2, 1, 0).sendToTarget();
                return;
            }
            // Checked against the announced size, not against Content-Length.
            if (downloaded != expected) {
                apkFile.delete();
                handler.obtainMessage(2, 4, 0).sendToTarget();
                return;
            }
            handler.obtainMessage(2, 0, 0).sendToTarget();
        }
    }
}
