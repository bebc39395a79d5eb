/*
 * Exercises the app's update check against a TestServer that answers the version info at INFO and
 * the archive under config.example. offer() replaces the info reply between checks, checks()
 * counts how often the app fetched it, and dialog() and press() find and answer the latest alert.
 * Automatic checks happen when MainActivity starts, and they are steered through the
 * lastCheckUpgradeTime preference; manual checks go through the settings screen that settings()
 * opens. archive() sets the PackageInfo that Robolectric's package manager reports for the
 * downloaded file, which decides whether verification passes.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 32: the update check, automatic at start and manual from settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    static final String INFO = "config.example/qiyu/android_upgrade.json";
    /**
     * Only the length matters: 50000 bytes, compared with the packageSize that offer() announces.
     */
    static final byte[] APK = new byte[50000];
    private TestServer server;
    private ActivityController<MainActivity> controller;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void serve() throws Exception {
        // A new server for each test. It also sets itself as the JVM's HTTP proxy, so the app's
        // fixed host names reach it.
        server = new TestServer();
        server.reply("config.example/qiyu/qiyu.apk", 200, "application/vnd.android.package-archive", APK);
    }

    @After
    public void close() {
        // Only the tests that call settings() open this screen.
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        // Every test starts MainActivity, so controller is set by the time this runs.
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * versionName is derived from the code: 34 gives "1.12" and 33 gives "1.11". packageSize is
     * sent as a JSON string.
     */
    void offer(int versionCode, long size) {
        server.reply(INFO, "application/json", "{\"downloadurl\":\"http://config.example/qiyu/qiyu.apk\",\"versionCode\":"
                + versionCode + ",\"versionName\":\"1." + (versionCode - 22) + "\",\"packageSize\":\"" + size + "\"}");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static AlertDialog dialog(String message) {
        // The check runs asynchronously, so this waits for a dialog that is showing before it
        // reads the title and message.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(d).getTitle().toString());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle(100);
    }

    static String newVersion(int kb) {
        // kb is the size the dialog shows: offer(34, 50000) pairs with newVersion(50), and 40000
        // bytes pairs with 40.
        return "您当前版本 是1.10， 发现新版本 1.12(" + kb + "KB)，是否要立即更新？";
    }

    @Test
    public void automaticCheckOffersTheNewVersionUntilIgnored() throws Exception {
        offer(34, 50000);
        controller = AppRun.start();
        // On an automatic check the negative button ignores this version and stores a key made of
        // the package name and version name.
        AlertDialog d = dialog(newVersion(50));
        assertEquals("不再提示该版本", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertEquals("com.jalvanex.qiyubrowser-1.12", prefs().getString("ignroNewVersion", ""));

        controller.pause().stop().destroy();
        // Clearing the last-check time makes the next start check again. The fetch happens (count
        // 2), but the ignored version brings no new dialog, so the latest one is still d.
        prefs().edit().putString("lastCheckUpgradeTime", "").commit();
        controller = AppRun.start();
        assertTrue(AppRun.waitFor(() -> checks() == 2));
        idle(1000);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

        controller.pause().stop().destroy();
        // This start keeps the time written by the previous check, so it fetches nothing and the
        // count stays 2.
        controller = AppRun.start();
        idle(1000);
        assertEquals(2, checks());
    }

    long checks() {
        // Counts every request for the info file in this test, across all starts and taps.
        return server.requests.stream().filter(r -> r.uri.contains("android_upgrade.json")).count();
    }

    /** Opens the settings screen with the automatic check already done a moment ago. */
    SettingsActivity settings() throws Exception {
        // Stamping the current time in this format makes the start skip its automatic check, so
        // checks() counts only manual ones.
        prefs().edit().putString("lastCheckUpgradeTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).commit();
        controller = AppRun.start();
        MainActivity main = controller.get();
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_moreSettings);
        // The settings activity that main started is picked up and driven to creation.
        settings = AppRun.follow(shadowOf(main).getNextStartedActivity());
        return settings.get();
    }

    static void check(SettingsActivity s) {
        s.findViewById(R.id.rl_settings_checkUpgrade).performClick();
        idle(100);
    }

    /** Registers what the package manager reads from the downloaded archive. */
    static File archive(Context c, int versionCode, String packageName) {
        // This is the path the install intent is later expected to point at.
        File file = new File(c.getExternalFilesDir(null), "com.jalvanex.qiyubrowser-1.12.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(c.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    @Test
    public void manualCheckDownloadsVerifiesAndInstalls() throws Exception {
        SettingsActivity s = settings();
        // The first manual check receives a 404.
        server.reply(INFO, 404, "text/plain", new byte[0]);
        check(s);
        assertEquals(s.getString(R.string.fragment_settings_toast_checking), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(() -> checks() == 1));
        offer(33, 50000);
        // A failed check allows the next; while one runs, further taps start none.
        assertTrue(AppRun.waitFor(() -> {
            check(s);
            return checks() == 2;
        }));
        // This tap adds no fetch because the count stays 2; the dialog comes from the check that
        // is already running, since version 33 is not newer.
        check(s);
        press(dialog("已是最新版本！"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, checks());

        offer(34, 50000);
        check(s);
        AlertDialog d = dialog(newVersion(50));
        press(d, DialogInterface.BUTTON_NEGATIVE);
        // On a manual check the negative button only closes the dialog, and no version is stored
        // as ignored.
        assertEquals("", prefs().getString("ignroNewVersion", ""));

        // Version 34 and the app's own package name match the offer, so verification passes.
        File apk = archive(s, 34, s.getPackageName());
        check(s);
        d = dialog(newVersion(50));
        press(d, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button starts the download with a progress dialog; success means the dialog
        // has closed at 100.
        assertTrue(AppRun.waitFor(() -> !progress.isShowing()));
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(APK.length, Files.size(apk.toPath()));
    }

    /** A wrong size or a package that is not the announced one is refused and deleted. */
    @Test
    public void verificationFailuresInstallNothing() throws Exception {
        SettingsActivity s = settings();
        // The archive reports version 33 while 34 is announced, so the package check fails and the
        // file is deleted.
        File apk = archive(s, 33, s.getPackageName());
        offer(34, 50000);
        check(s);
        press(dialog(newVersion(50)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> "APK安装包验证失败，你的手机可能已被电信运营商劫持！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(apk.exists());

        // 40000 is announced but 50000 bytes arrive, so the size check fails with a different
        // toast, and no install activity starts.
        offer(34, 40000);
        check(s);
        press(dialog(newVersion(40)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("安装包验证失败")));
        assertFalse(apk.exists());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
