/*
 * Robolectric tests cover the save-page and view-source actions in the tools dialog and the
 * screens they lead to. start empties the offline pages directory before launching MainActivity,
 * so a file saved earlier cannot change the list counts. kit opens the tools popup and its
 * evaluate entry and returns the dialog that appears. The save test follows one page from the
 * dialog, through the JavaScript bridge, to a file, into the download screen's offline list, and
 * then back out by opening and deleting it. The source test serves a GBK page and checks the
 * chunked source list and the failure path.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvanex.qiyubrowser.core.QiyuWebViewFactory;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.AppConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23 (save a page offline, offline pages list) and 24 (view page source). */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
    /**
     * start sets this field, and close uses it unchecked.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Only the source test starts a server, so close skips null.
     */
    private TestServer server;

    @After
    public void close() {
        controller.pause().stop().destroy();
        if (server != null) {
            server.close();
        }
    }

    MainActivity start() throws Exception {
        // listFiles returns null when the directory is missing, which the loop condition handles.
        // Only direct children are deleted.
        File[] old = new File(AppConstants.offlinePagesDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        controller = AppRun.start();
        return controller.get();
    }

    /**
     * Returns the latest dialog, on the assumption that the evaluate entry shows one. Callers look
     * up the kit rows inside it.
     */
    static Dialog kit(MainActivity main) {
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_evaluate);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savePageThenOpenAndDeleteItOffline() throws Exception {
        MainActivity main = start();
        Dialog home = kit(main);
        // With no page loaded, both the save row and the source row are hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_kit_saveHTML).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_kit_sourceCode).getVisibility());
        home.dismiss();

        SwipeWebView page = open(main, "a.example/p1");
        finish(page);
        // Tapping save on a loaded page shows a success snackbar at once. The file is written only
        // when HTML comes back through the JavaScript interface.
        kit(main).findViewById(R.id.ll_kit_saveHTML).performClick();
        idle(600);
        View container = main.findViewById(R.id.snackbar_container_main);
        assertNotNull(MainScreenTest.withText(container, "保存成功"));

        String html = "<html><body>旗鱼</body></html>";
        ((QiyuWebViewFactory.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("Qiyu")).saveHTML(html);
        File saved = new File(AppConstants.offlinePagesDir, "http:__a.example_p1.html");
        // The file may be written after saveHTML returns, so the test polls until it has content.
        assertTrue(AppRun.waitFor(() -> saved.length() > 0));
        // The content is read back as UTF-16, which is the charset the file is expected to use.
        assertEquals(html, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_16));

        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_download);
        ActivityController<DownloadActivity> screen = AppRun.follow(shadowOf(main).getNextStartedActivity());
        DownloadActivity act = screen.get();
        ((ViewPager) act.findViewById(R.id.vp_download)).setCurrentItem(1);
        idle(600);
        ListView list = act.findViewById(R.id.lv_download_html);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row shows the file name without its .html extension.
        assertEquals("http:__a.example_p1", ((TextView) row.findViewById(R.id.tv_item_bookmark_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        idle(600);
        assertTrue(act.isFinishing());
        SwipeWebView offline = main.getCurrentTab().getPendingWebView();
        assertEquals("file://" + saved.getPath(), shadowOf(offline).getLastLoadedUrl());
        screen.pause().stop().destroy();

        // The first download screen has finished, so a new one is started directly by intent for
        // the delete path.
        screen = AppRun.follow(new Intent(main, DownloadActivity.class));
        act = screen.get();
        ((ViewPager) act.findViewById(R.id.vp_download)).setCurrentItem(1);
        idle(600);
        list = act.findViewById(R.id.lv_download_html);
        // A long-press on the first row opens a dialog whose item 0 deletes the file, empties the
        // list and reveals the empty view.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        assertFalse(saved.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_download_html_empty).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void viewSourceInChunksOrFailureToast() throws Exception {
        server = new TestServer();
        StringBuilder body = new StringBuilder();
        // The body is grown past 6500 characters so that the source screen splits it. The count
        // asserted below expects three chunks for this length.
        while (body.length() < 6500) {
            body.append("<p>旗鱼浏览器 source</p>\n");
        }
        // The bytes are GBK and the Content-Type says so, so the text matches below only if the
        // source screen decodes with the declared charset.
        server.reply("127.0.0.1/src.html", 200, "text/html; charset=gbk", body.toString().getBytes("GBK"));
        MainActivity main = start();
        SwipeWebView page = open(main, server.base() + "/src.html");
        finish(page);
        kit(main).findViewById(R.id.ll_kit_sourceCode).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The source screen is started with the page URL as its url extra.
        assertEquals(server.base() + "/src.html", next.getStringExtra("url"));
        ActivityController<SourceCodeActivity> c = AppRun.follow(next);
        SourceCodeActivity act = c.get();
        assertEquals("网页源代码", ((TextView) act.findViewById(R.id.tv_title_titleBar)).getText().toString());
        RecyclerView rv = act.findViewById(R.id.rlv_sourceCode);
        // The adapter is set only once the fetch has finished, so its appearance marks the end of
        // loading. The progress dialog must already be closed by then.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter() != null));
        assertFalse(act.progressDialog.isShowing());
        assertEquals(3, rv.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            shown.append(((TextView) h.itemView).getText());
        }
        // The joined text of the three bound chunks must equal the body exactly, so the chunks
        // neither overlap nor drop characters.
        assertEquals(body.toString(), shown.toString());
        act.findViewById(R.id.ib_return_titleBar).performClick();
        // The title bar's return button finishes the screen.
        assertTrue(act.isFinishing());
        c.pause().stop().destroy();

        // For a URL with no registered reply, the progress dialog closes, a failure toast appears
        // and no adapter is ever set.
        c = AppRun.follow(new Intent(main, SourceCodeActivity.class).putExtra("url", server.base() + "/missing.html"));
        SourceCodeActivity failed = c.get();
        assertTrue(AppRun.waitFor(() -> !failed.progressDialog.isShowing()));
        assertEquals("获取失败!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) failed.findViewById(R.id.rlv_sourceCode)).getAdapter());
        c.pause().stop().destroy();
    }
}
