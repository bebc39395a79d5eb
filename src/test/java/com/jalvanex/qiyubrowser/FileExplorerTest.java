/*
 * Tests the download-folder chooser started directly. It lists only folders under external
 * storage, walks into and back out of them, and saves the chosen path, and a later page download
 * lands in that folder. The helpers address list rows by the "name" held in each fileList entry,
 * so taps do not depend on how the folders are sorted.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the choose-download-folder screen, started directly, and the downloads that go to its folder. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {
    private ActivityController<MainActivity> main;
    private ActivityController<FileExplorerActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Collects the "name" of each fileList entry in list order, which is also the adapter position
     * that tap() uses.
     */
    static List<Object> names(FileExplorerActivity act) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : act.fileList) {
            out.add(m.get("name"));
        }
        return out;
    }

    /**
     * Finds the position by name, where a missing name gives -1, and builds the row view fresh
     * from the adapter, as DownloadsTest does.
     */
    static void tap(ListView list, Object name) {
        FileExplorerActivity act = (FileExplorerActivity) list.getContext();
        int pos = names(act).indexOf(name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(100);
    }

    @Test
    public void browseFoldersAndChooseOne() throws Exception {
        main = AppRun.start();
        String root = Environment.getExternalStorageDirectory().getPath();
        assertTrue(new File(root, "A/B").mkdirs());
        assertTrue(new File(root, "A/file.txt").createNewFile());
        screen = AppRun.follow(new Intent(main.get(), FileExplorerActivity.class));
        FileExplorerActivity act = screen.get();
        TextView title = act.findViewById(R.id.tv_title_titleBar);
        ListView list = act.findViewById(R.id.lv_fileExplorer);
        // The path line shows the current download folder, while the title shows the folder being
        // browsed, which starts at the storage root.
        assertEquals(AppConstants.downloadsDir, ((TextView) act.findViewById(R.id.tv_fileExplorer_currentPath)).getText().toString());
        assertEquals(root, title.getText().toString());
        assertTrue(names(act).contains("A"));
        // The "..." entry that goes up a level appears only below the root.
        assertFalse(names(act).contains("..."));

        tap(list, "A");
        assertEquals(root + "/A", title.getText().toString());
        // file.txt is not listed, so only folders are offered.
        assertEquals(List.of("...", "B"), names(act));
        tap(list, "B");
        assertEquals(root + "/A/B", title.getText().toString());
        // Below the root, the title-bar back button climbs one level instead of closing the
        // screen.
        act.findViewById(R.id.ib_return_titleBar).performClick();
        assertFalse(act.isFinishing());
        assertEquals(root + "/A", title.getText().toString());
        tap(list, "...");
        assertEquals(root, title.getText().toString());
        tap(list, "A");

        // Confirming stores the browsed folder with a trailing slash as downloadPath, toasts that
        // path, and closes the screen.
        MainScreenTest.withText(act.getWindow().getDecorView(), act.getString(R.string.dialog_posi_confirm)).performClick();
        assertEquals(root + "/A/", PrefsStore.getPref(act, "downloadPath", ""));
        assertEquals(root + "/A/", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        // A file downloaded from a page is saved in the chosen folder.
        try (TestServer server = new TestServer().reply("files.example/b.txt", 200, "text/plain", DownloadsTest.DATA)) {
            SwipeWebView page = BrowsingTest.open(main.get(), "a.example/p1");
            BrowsingTest.finish(page);
            DownloadsTest.confirm(DownloadsTest.offer(page, "http://files.example/b.txt", "text/plain", 300000), "b.txt");
            assertEquals("已加入下载任务\n保存在" + root + "/A/", ShadowToast.getTextOfLatestToast());
            DownloadsTest.download(main.get(), 0);
            assertArrayEquals(DownloadsTest.DATA, Files.readAllBytes(new File(root, "A/b.txt").toPath()));
        }
    }
}
