/*
 * Robolectric tests that drive downloads end to end. Each test fires a page's download listener
 * directly, fills in the add-download dialog that appears, and has the file fetched from a local
 * TestServer into AppConstants.downloadsDir. The helpers must run in a fixed order: page() comes
 * first, since @After destroys the controller it sets; offer() returns the dialog, confirm()
 * submits it, and download() blocks until the task finishes. The downloads screen is reached
 * through the main menu by openScreen(), which stores the screen controller so teardown can
 * destroy it. serve() empties the folder before each test, so name clashes come only from files a
 * test writes itself.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;
import com.jalvanex.qiyubrowser.manager.DownloadManager;
import com.jalvanex.qiyubrowser.util.AppConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 (download a file from a page) and 22 (downloads screen). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * MIME type used for the served .apk and checked again on the installer intent.
     */
    static final String APK = "application/vnd.android.package-archive";
    /**
     * Body served for both URLs; FileExplorerTest reads it as well. serve() fills it so byte k
     * holds (byte) k, a repeating 0..255 pattern (byte 128 stores -128), so assertArrayEquals
     * catches shifted or truncated chunks. At 300000 bytes it shows as 0.29M (300000 / 1048576 ≈
     * 0.286).
     */
    static final byte[] DATA = new byte[300000];
    private TestServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Set only by openScreen(); it stays null in tests that never open the downloads screen, and
     * close() checks for that.
     */
    private ActivityController<DownloadActivity> screen;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
        // listFiles() returns null when the folder does not exist yet, which the loop condition
        // handles; clearing the folder keeps files from an earlier test from forcing "(1)"
        // renames.
        File[] old = new File(AppConstants.downloadsDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        server = new TestServer();
        // Both routes serve the same bytes and differ only in MIME type; only the apk test checks
        // for an installer intent.
        server.reply("files.example/app.apk", 200, APK, DATA);
        server.reply("files.example/b.txt", 200, "text/plain", DATA);
    }

    @After
    public void close() {
        // A test may already have destroyed and nulled screen itself, as
        // selectAndDeleteWithOrWithoutTheFile does.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // controller is set by page(), so every test must call it first; a test that replaces it
        // leaves the new one here to destroy.
        controller.pause().stop().destroy();
        server.close();
    }

    /** Starts the app and opens a web page, whose download listener the tests fire. */
    SwipeWebView page() throws Exception {
        controller = AppRun.start();
        SwipeWebView page = open(controller.get(), "a.example/p1");
        finish(page);
        return page;
    }

    /**
     * Fires the shadow WebView's download listener the way a page would, with user agent "ua", no
     * content disposition, and the given MIME type and reported length. The length feeds only the
     * dialog's size line, not the bytes actually served. After idling, the newest dialog is taken
     * to be the add-download one.
     */
    static AlertDialog offer(SwipeWebView page, String url, String mime, long length) {
        shadowOf(page).getDownloadListener().onDownloadStart(url, "ua", null, mime, length);
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the name and presses the positive button; the click is delivered but nothing after it. */
    static void confirm(AlertDialog dialog, String name) {
        // Drains the main looper first so the dialog's pending work is done before its views are
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.et_dialog_addDownload_filename)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running exactly one task delivers the click; callers idle afterwards when they need the
        // toast or the transfer to go on.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Looks up task i through the DownloadManager singleton and fails the test unless
     * AppRun.waitFor sees state 5; callers read the saved file only after this returns.
     */
    static DownloadInfo download(MainActivity main, int i) {
        DownloadInfo info = DownloadManager.getInstance(main).getDownload(i);
        assertTrue(AppRun.waitFor(() -> info.getState() == 5));
        return info;
    }

    /**
     * Drains the shadow's queue of started activities and keeps the last one. The result is null
     * when nothing was started, and a later call sees only activities started in between.
     */
    static Intent lastStarted(Activity a) {
        Intent last = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /**
     * The reported length 2*1024*1024 = 2097152 bytes shows as 2.00M even though only 300000 bytes
     * are served. An empty name keeps the dialog open and shows a toast; the typed name then
     * replaces the suggested "app.apk" as the saved file name. On completion the app starts an
     * ACTION_VIEW intent for the file with the apk MIME type. It also posts a notification whose
     * id is the task id cast to int and whose content intent points at the same file.
     */
    @Test
    public void downloadFromPageOpensTheInstaller() throws Exception {
        SwipeWebView page = page();
        MainActivity main = controller.get();
        AlertDialog dialog = offer(page, "http://files.example/app.apk", APK, 2 * 1024 * 1024);
        assertEquals("app.apk", ((EditText) dialog.findViewById(R.id.et_dialog_addDownload_filename)).getText().toString());
        assertEquals("文件大小:2.00M", ((TextView) dialog.findViewById(R.id.tv_dialog_addDownload_contentLength)).getText().toString());
        confirm(dialog, "");
        idle(100);
        assertEquals("文件名不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        confirm(dialog, "qiyu.apk");
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("已加入下载任务\n保存在" + AppConstants.downloadsDir, ShadowToast.getTextOfLatestToast());

        DownloadInfo info = download(main, 0);
        File file = new File(AppConstants.downloadsDir + "qiyu.apk");
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        Intent install = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals(Uri.fromFile(file), install.getData());

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification((int) info.getId());
        assertEquals("下载完成", done.tickerText.toString());
        assertEquals(Uri.fromFile(file), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    /** The same name again is a re-download of that task; a new name whose file exists gets "(1)". */
    @Test
    public void repeatedAndClashingNames() throws Exception {
        SwipeWebView page = page();
        MainActivity main = controller.get();
        // Pressing the negative button must leave the manager with no task.
        AlertDialog cancelled = offer(page, "http://files.example/b.txt", "text/plain", DATA.length);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(cancelled.isShowing());
        assertEquals(0, DownloadManager.getInstance(main).getCount());
        confirm(offer(page, "http://files.example/b.txt", "text/plain", DATA.length), "b.txt");
        download(main, 0);
        AlertDialog again = offer(page, "http://files.example/b.txt", "text/plain", DATA.length);
        // Offering a URL that already has a task brings up a dialog titled as a repeat download
        // instead of the plain add dialog.
        assertEquals("重复下载", ((TextView) again.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Three stray bytes are written under the same name first. After the re-download the count
        // is still 1 and the file is back to 300000 bytes, so the existing task is rerun and
        // overwrites the file.
        Files.write(new File(AppConstants.downloadsDir + "b.txt").toPath(), new byte[3]);
        confirm(again, "b.txt");
        download(main, 0);
        assertEquals(1, DownloadManager.getInstance(main).getCount());
        assertEquals(DATA.length, new File(AppConstants.downloadsDir + "b.txt").length());

        // c.txt exists before a new task asks for that name, so the task saves to c(1).txt, with
        // the suffix placed before the extension, and the 3-byte c.txt is left as it was.
        Files.write(new File(AppConstants.downloadsDir + "c.txt").toPath(), new byte[3]);
        confirm(offer(page, "http://files.example/b.txt", "text/plain", DATA.length), "c.txt");
        DownloadInfo renamed = download(main, 1);
        assertEquals(AppConstants.downloadsDir + "c(1).txt", renamed.getFileSavePath());
        assertEquals(DATA.length, new File(renamed.getFileSavePath()).length());
        assertEquals(3, new File(AppConstants.downloadsDir + "c.txt").length());
    }

    /**
     * Goes through the tools menu to the downloads item, then launches the intent MainActivity
     * started; the controller is kept in the field for teardown.
     */
    DownloadActivity openScreen(MainActivity main) throws Exception {
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_download);
        screen = AppRun.follow(lastStarted(main));
        idle(600);
        return screen.get();
    }

    /**
     * Builds a fresh row view from the adapter instead of using a laid-out child, so any position
     * can be tapped whether or not it is on screen.
     */
    static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(100);
    }

    /**
     * Reads a row's text the same way, from a freshly built view.
     */
    static String row(ListView list, int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void screenPausesResumesOpensAndRedownloads() throws Exception {
        SwipeWebView page = page();
        MainActivity main = controller.get();
        confirm(offer(page, "http://files.example/b.txt", "text/plain", DATA.length), "b.txt");
        download(main, 0);
        DownloadActivity act = openScreen(main);
        ListView list = act.findViewById(R.id.lv_download);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b.txt", row(list, 0, R.id.tv_item_download_filename));
        // A finished row shows done over total, both 0.29M for 300000 bytes; tapping it opens the
        // saved file.
        assertEquals("0.29M/0.29M", row(list, 0, R.id.tv_item_download_percent));

        File file = new File(AppConstants.downloadsDir + "b.txt");
        tap(list, 0);
        assertEquals(Uri.fromFile(file), lastStarted(act).getData());

        confirm(offer(page, "http://files.example/app.apk", APK, DATA.length), "a.apk");
        // The screen is paused and resumed before row 1 is tapped, and row 1 must exist in the
        // list by then.
        screen.pause().resume();
        DownloadInfo second = DownloadManager.getInstance(main).getDownload(1);
        tap(list, 1);
        // Tapping a running row pauses it, giving state 4 and a paused label; tapping it again
        // restarts it.
        assertEquals("暂停下载", ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals(4, second.getState());
        assertEquals("已暂停", row(list, 1, R.id.tv_item_download_velocity));
        tap(list, 1);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        download(main, 1);
        assertArrayEquals(DATA, Files.readAllBytes(new File(AppConstants.downloadsDir + "a.apk").toPath()));

        // Once a finished task's file is gone, tapping its row asks whether to download again
        // instead of opening the file.
        assertTrue(file.delete());
        tap(list, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件已删除，是否重新下载？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The list still has two rows, so accepting reruns an existing task rather than adding
        // one; the test then waits on index 1 and checks that b.txt is whole again.
        assertEquals(2, list.getAdapter().getCount());
        download(main, 1);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void selectAndDeleteWithOrWithoutTheFile() throws Exception {
        SwipeWebView page = page();
        MainActivity main = controller.get();
        for (String name : new String[] {"x.txt", "y.txt", "z.txt"}) {
            confirm(offer(page, "http://files.example/b.txt", "text/plain", DATA.length), name);
            idle(100);
        }
        download(main, 0);
        download(main, 1);
        download(main, 2);
        DownloadActivity act = openScreen(main);
        ListView list = act.findViewById(R.id.lv_download);
        View bottom = act.findViewById(R.id.rl_download_bottomMenu);
        // A long press enters selection mode, shows the bottom menu and the mask, and selects the
        // pressed row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle(100);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.mask_download).getVisibility());
        // Row 1 is selected and then unselected, then row 0 is unselected, so nothing is selected
        // and delete is disabled.
        tap(list, 1);
        tap(list, 1);
        tap(list, 0);
        assertFalse(act.findViewById(R.id.btn_download_delete).isEnabled());
        // While selecting, back leaves selection mode instead of finishing the activity.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(View.GONE, bottom.getVisibility());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Rows 0 and 2, x.txt and z.txt, are now selected for deletion together with their files.
        tap(list, 2);
        deleteSelected(act, true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, bottom.getVisibility());
        assertFalse(new File(AppConstants.downloadsDir + "x.txt").exists());
        assertFalse(new File(AppConstants.downloadsDir + "z.txt").exists());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle(100);
        // Deleting y.txt's task without the file option removes the row but keeps the file, and
        // the empty view appears.
        deleteSelected(act, false);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new File(AppConstants.downloadsDir + "y.txt").exists());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_download_empty).getVisibility());
        confirm(offer(page, "http://files.example/b.txt", "text/plain", DATA.length), "w.txt");
        download(main, 0);
        // The empty view hides only after the screen is paused and resumed with the new w.txt task
        // present.
        screen.pause().resume();
        assertEquals(View.GONE, act.findViewById(R.id.ll_download_empty).getVisibility());

        // The screen is destroyed here and nulled so close() skips it. After release() drops the
        // singleton, the fresh instance still reports one task, so the list is persisted and not
        // only held in memory.
        screen.pause().stop().destroy();
        screen = null;
        DownloadManager.release();
        assertEquals(1, DownloadManager.getInstance(main).getCount());
    }

    /** A transfer running when the app is closed comes back paused and can be resumed. */
    @Test
    public void runningDownloadIsPausedByExitAndResumedAfterRestart() throws Exception {
        SwipeWebView page = page();
        // The app is destroyed right after confirming, while the transfer is running. The new
        // instance lists the task as paused, and one tap resumes it to completion.
        confirm(offer(page, "http://files.example/app.apk", APK, DATA.length), "r.apk");
        controller.pause().stop().destroy();
        controller = AppRun.start();
        DownloadActivity act = openScreen(controller.get());
        ListView list = act.findViewById(R.id.lv_download);
        assertEquals("已暂停", row(list, 0, R.id.tv_item_download_velocity));
        tap(list, 0);
        download(controller.get(), 0);
        assertArrayEquals(DATA, Files.readAllBytes(new File(AppConstants.downloadsDir + "r.apk").toPath()));
    }

    /**
     * Opens the delete dialog for the selected rows. Clicking its content row is what makes the
     * files go too, so it is clicked only when withFiles is true; the 600 ms idle lets the list
     * and bottom menu update.
     */
    static void deleteSelected(DownloadActivity act, boolean withFiles) {
        act.findViewById(R.id.btn_download_delete).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (withFiles) {
            dialog.findViewById(R.id.rl_download_deleteDialog_content).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
    }
}
