/*
 * Drives account bookmark sync end to end against a local TestServer, reached through a TlsProxy
 * for the account and sync hosts. signedInStart seeds a local bookmark file and saved credentials,
 * clears static flags, starts the app, then waits for the automatic log-in to fetch user info and
 * send its first upload. Tests read the server's recorded requests, picked out by sync action
 * through requests(), unzip uploaded trees with uploadedTree, and drive the bookmarks screen
 * opened by openScreen. close waits out any running sync, then destroys every screen and the main
 * activity and closes the server and the proxy.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static com.jalvanex.qiyubrowser.BookmarksTest.positive;
import static com.jalvanex.qiyubrowser.BookmarksTest.titles;
import static com.jalvanex.qiyubrowser.HomePageTest.pendingUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.TlsProxy;

/** Jobs 18 (PC bookmarks view) and 19 (bookmark sync with the account), signed in at start. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {
    private static final String SYNC = "sync.example/sync/bookmark.aspx";
    /** The user name has a '+', which the sync URLs must send encoded. */
    private static final String USER = "u%2B1%40example.com";
    /**
     * The full get URL with user, password, user id 42 and a trailing "&f=m"; its reply sets an
     * explicit 200 status and a zip body, unlike the plain JSON reply for SYNC.
     */
    private static final String GET = SYNC + "?a=get&u=" + USER + "&p=md5&id=42&f=m";
    private ActivityController<MainActivity> controller;
    /**
     * Each bookmarks screen a test opens is kept so close() can destroy it before the main
     * activity.
     */
    private final List<ActivityController<BookmarkHistoryActivity>> screens = new ArrayList<>();
    private TestServer server;
    private TlsProxy proxy;

    /** The saved account logs in at start; the log-in starts a sync, which this waits out. */
    @Before
    public void signedInStart() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_bm.json").toPath(), tree(
                url("本地", "local.example", 2000), url("旧名", "server.example", 1000)).getBytes(StandardCharsets.UTF_8));
        // Clears static state a previous test may have left: a cached AccountManager instance and
        // set logging-in or syncing flags would otherwise carry into this start.
        AccountManager.resetInstance();
        AccountManager.isLoggingIn = false;
        BookmarkSyncManager.isSyncing = false;
        // Three replies: the SOAP log-in answer, whose UserID 42 becomes the id in sync URLs and
        // the "42/" storage folder; a generic sync answer with version "7", later read back as the
        // long 7; and the zipped server tree for the get action.
        server = new TestServer().reply("my.account-service.example/api/User.asmx", "text/xml",
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><R xmlns=\"http://tempuri.org/\">"
                        + "<LResult><a>1</a><b>ok</b></LResult><GResult><UserID>42</UserID><UserName>u</UserName>"
                        + "<NickName>N</NickName><IsVerify>1</IsVerify><M>false</M></GResult></R></soap:Body></soap:Envelope>")
                .reply(SYNC, "application/json", "{\"succeed\":1,\"version\":\"7\"}")
                .reply(GET, 200, "application/zip", zip(tree(url("服务器", "server.example", 1000))));
        // Connections to the two named hosts are carried to the server's port, so the app's HTTPS
        // requests reach the replies above.
        proxy = new TlsProxy(server.port(), "my.account-service.example", "sync.example");
        // Stored as typed, with '+' and '@'; USER holds the percent-encoded form, so requests()
        // finds nothing if the app sends the name unencoded.
        PrefsStore.putPref(RuntimeEnvironment.getApplication(), "username", "u+1@example.com");
        PrefsStore.putPref(RuntimeEnvironment.getApplication(), "password", "md5");
        controller = AppRun.start();
        assertTrue(AppRun.waitFor(() -> AccountManager.getInstance().getUserInfo() != null));
        waitForUploads(1);
    }

    @After
    public void close() throws Exception {
        // A sync still running (e.g. the PC view's download) ends while the server answers, so no
        // later test finds the sync flag set.
        AppRun.waitFor(() -> !BookmarkSyncManager.isSyncing);
        for (ActivityController<BookmarkHistoryActivity> s : screens) {
            s.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        server.close();
        proxy.close();
    }

    /**
     * Keeps the recorded requests whose URI starts with the sync URL for this action plus user,
     * password and id, in recording order. For "get" this matches GET whatever follows "id=42".
     */
    private List<TestServer.Request> requests(String action) {
        List<TestServer.Request> out = new ArrayList<>();
        for (TestServer.Request r : server.requests) {
            if (r.uri.startsWith("https://" + SYNC + "?a=" + action + "&u=" + USER + "&p=md5&id=42")) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The name goes into the JSON unescaped, so names passed here must not contain quotes or
     * backslashes.
     */
    private static String url(String name, String host, long added) {
        return "{\"name\":\"" + name + "\",\"type\":\"url\",\"url\":\"http://" + host + "/\",\"date_added\":" + added + "}";
    }

    private static String tree(String... children) {
        return "{\"name\":\"书签\",\"type\":\"folder\",\"date_added\":1,\"children\":[" + String.join(",", children) + "]}";
    }

    /**
     * A single entry named "Bookmarks", the name uploadedTree checks when reading an upload.
     */
    private static byte[] zip(String tree) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("Bookmarks"));
            zip.write(tree.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /**
     * Fails the test if, within AppRun.waitFor's ten seconds, fewer than n uploads are recorded or
     * the sync flag is still set.
     */
    private void waitForUploads(int n) {
        assertTrue(AppRun.waitFor(() -> requests("upload").size() >= n && !BookmarkSyncManager.isSyncing));
    }

    /** The bookmark tree inside the uploaded Bookmarks.zip of a multipart body. */
    private static String uploadedTree(TestServer.Request r) throws Exception {
        byte[] b = r.body;
        // ISO-8859-1 maps each byte to one char, so the index of "PK", the zip signature, is the
        // byte offset where the archive starts in the multipart body. The first "PK" is taken, so
        // the multipart headers before the file must not contain it.
        int at = new String(b, StandardCharsets.ISO_8859_1).indexOf("PK");
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(b, at, b.length - at));
        assertEquals("Bookmarks", zip.getNextEntry().getName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        zip.transferTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Opens the screen from the main menu, starts the activity the menu click requested, and
     * registers it for cleanup.
     */
    private BookmarkHistoryActivity openScreen() throws Exception {
        MainActivity main = controller.get();
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_bookMarkHistory);
        ActivityController<BookmarkHistoryActivity> c = AppRun.follow(shadowOf(main).getNextStartedActivity());
        screens.add(c);
        idle(600);
        return c.get();
    }

    @Test
    public void signInSyncsAndAnAddedBookmarkIsUploaded() throws Exception {
        MainActivity main = controller.get();
        // The start has sent two newver requests by now, and the first get was sent as a POST.
        assertEquals(2, requests("newver").size());
        assertEquals("POST", requests("get").get(0).method);
        assertEquals(7L, PrefsStore.getPref(main, "mobileBookmarkTimestamp", 0L));
        String time = (String) PrefsStore.getPref(main, "lastSyncTime", "-");
        // The last sync time is stored as text shaped like yyyy-MM-dd HH:mm.
        assertTrue(time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(List.of("服务器", "本地"), titles(BookmarkSyncManager.getInstance(main).getBookmarkRoot().getChildren()));
        String first = uploadedTree(requests("upload").get(0));
        assertTrue(first.contains("http://local.example/") && first.contains("服务器") && !first.contains("旧名"));
        // The signed-in tree is saved under the storage path, in a folder named by user id 42.
        assertTrue(new File(FileDirUtils.getStoragePath(main) + "42/user_bm.json").exists());

        // Adding a bookmark while signed in sends a second upload carrying the new URL and
        // rewrites user_bm.json.
        finish(open(main, "a.example/synced"));
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_addBookmark);
        positive();
        waitForUploads(2);
        assertTrue(uploadedTree(requests("upload").get(1)).contains("http://a.example/synced"));
        assertTrue(new String(Files.readAllBytes(new File(FileDirUtils.getStoragePath(main) + "42/user_bm.json").toPath()),
                StandardCharsets.UTF_8).contains("http://a.example/synced"));

        // While signed in, the screen hides the log-in prompt, shows the same last sync time as
        // the preference, and offers the PC bookmarks button.
        BookmarkHistoryActivity screen = openScreen();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_bookmark_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bookmark_lastSyncTime).getVisibility());
        assertEquals(PrefsStore.getPref(main, "lastSyncTime", "-"),
                ((TextView) screen.findViewById(R.id.tv_bookmark_lastSyncTime)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_bookmark_pc).getVisibility());
    }

    @Test
    public void pcBookmarksBrowseFoldersAndOpen() throws Exception {
        MainActivity main = controller.get();
        // The PC tree on disk holds, under roots.bookmark_bar, a folder with one url written
        // without a scheme, followed by a url that has one.
        Files.write(new File(FileDirUtils.getStoragePath(main) + "42/pc_bm.json").toPath(), ("{\"roots\":{\"bookmark_bar\":{"
                + "\"children\":[{\"type\":\"folder\",\"name\":\"工作\",\"children\":[{\"type\":\"url\",\"name\":\"内\","
                + "\"url\":\"in.example\"}]},{\"type\":\"url\",\"name\":\"外\",\"url\":\"http://out.example/\"}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Two full visits check that reopening the screen rebuilds the PC view. Each goes into the
        // folder (one item, folder name as title), back to the root (two items), back out of the
        // PC view (its list is then gone), and back once more to finish the screen.
        for (int visit = 0; visit < 2; visit++) {
            BookmarkHistoryActivity screen = openScreen();
            screen.findViewById(R.id.ib_bookmark_pc).performClick();
            idle(600);
            ListView list = screen.findViewById(R.id.lv_pcBookmark);
            assertEquals(2, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            // The title is found through the PC title bar, reached from the list's root view.
            TextView title = screen.findViewById(R.id.lv_pcBookmark).getRootView().findViewById(R.id.titleBar_pcBookmark)
                    .findViewById(R.id.tv_title_titleBar);
            assertEquals("工作", title.getText().toString());
            assertEquals(1, list.getAdapter().getCount());
            screen.onBackPressed();
            assertEquals("电脑端书签", title.getText().toString());
            assertEquals(2, list.getAdapter().getCount());
            screen.onBackPressed();
            idle(600);
            assertNull(screen.findViewById(R.id.lv_pcBookmark));
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        BookmarkHistoryActivity screen = openScreen();
        screen.findViewById(R.id.ib_bookmark_pc).performClick();
        idle(600);
        ListView list = screen.findViewById(R.id.lv_pcBookmark);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertEquals("http://in.example", pendingUrl(main));
        assertTrue(screen.isFinishing());
    }

    /** An edit uploads after merging a newer server tree; a bookmark deleted here is not taken back from it. */
    @Test
    public void anEditMergesANewerServerTreeButKeepsLocalDeletions() throws Exception {
        BookmarkHistoryActivity screen = openScreen();
        // Opening the screen sends a third newver request. Waiting for it and for the sync flag to
        // clear keeps the new replies below out of that check.
        assertTrue(AppRun.waitFor(() -> requests("newver").size() == 3 && !BookmarkSyncManager.isSyncing));
        // From here newver reports version 9 and get returns a tree adding a bookmark dated 3000,
        // so the next sync meets a newer server tree.
        server.reply(SYNC + "?a=newver&u=" + USER + "&p=md5&id=42&f=m", "application/json", "{\"succeed\":1,\"version\":\"9\"}")
                .reply(GET, 200, "application/zip", zip(tree(url("服务器", "server.example", 1000), url("新", "new.example", 3000))));
        RecyclerView list = screen.findViewById(R.id.lv_bookmark);
        // Long-click enters edit mode with the first row, the server.example bookmark, selected,
        // as the result shows; delete and confirm then start the upload.
        list.getChildAt(0).performLongClick();
        idle(600);
        screen.findViewById(R.id.tv_bookmark_delete).performClick();
        positive();
        waitForUploads(2);
        assertEquals("GET", requests("get").get(1).method);
        // The deleted entry stays deleted although the newer server tree still holds it, and the
        // server's new entry is merged in after the local one.
        assertEquals(List.of("本地", "新"), titles(BookmarkSyncManager.getInstance(screen).getBookmarkRoot().getChildren()));
        String sent = uploadedTree(requests("upload").get(1));
        assertTrue(sent.contains("http://new.example/") && !sent.contains("server.example"));
    }

    /** Old-browser bookmarks imported by the start's upgrade step while signed in are saved in the user's tree. */
    @Test
    public void oldBookmarksImportedWhileSignedInAreSaved() throws Exception {
        MainActivity main = controller.get();
        // Puts a bookmark in the old database and sets "datebaseToJson" to false so
        // runUpgradeMigrations imports again; because the user is signed in, the bookmark must
        // appear in the user's tree file.
        new BookmarkHistoryDao(main).insertBookmark("bookmark", "旧书签", "http://old.example/");
        PrefsStore.putPref(main, "datebaseToJson", false);
        SplashActivity.runUpgradeMigrations(main);
        assertTrue(new String(Files.readAllBytes(new File(FileDirUtils.getStoragePath(main) + "42/user_bm.json").toPath()),
                StandardCharsets.UTF_8).contains("http://old.example/"));
    }
}
