/*
 * Robolectric tests drive a page's long-press context menu. They plant a hit-test result on the
 * shadow WebView, open the menu and click rows of the resulting AlertDialog list by position. The
 * static helpers longPress, choose and item are shared with other tests, and each one idles the
 * looper so that dialogs, downloads and tab changes settle before anything is asserted. Each test
 * starts MainActivity on a loaded page. The tests read results back from toasts, the downloads
 * directory, the clipboard and the tab list, and close tears down the activity and any TestServer
 * a test started.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MenuItem;
import android.webkit.WebView.HitTestResult;
import android.widget.ListView;

import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 7 (long-press menus on a page) and 26 (save an image). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLongPressTest {
    /**
     * startOnPage sets this field, and close dereferences it without a check, so every test must
     * start the activity first.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Only the image test creates a server, so close checks for null.
     */
    private TestServer server;

    @After
    public void close() {
        controller.pause().stop().destroy();
        if (server != null) {
            server.close();
        }
    }

    /** Long-presses the page on a hit of the given type and returns the context menu's list. */
    static ListView longPress(SwipeWebView page, int type, String extra) {
        // The shadow returns this result from getHitTestResult, so the page's menu code sees it as
        // the type and target that were pressed.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // showContextMenu returns false when no menu is built, as the edit-text case below shows,
        // so asserting true fails before the dialog cast can.
        assertTrue(page.showContextMenu());
        idle(300);
        // The menu is taken to be the latest dialog, so any other dialog shown in between would be
        // picked up instead.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Clicks the row at position i as a tap would, then idles so the chosen action has run before
     * the caller checks its effect.
     */
    static void choose(ListView menu, int i) {
        menu.performItemClick(null, i, 0);
        idle(300);
    }

    /**
     * The menu adapter's items are MenuItems, which lets tests read an item's title or put extras
     * on its intent before clicking it.
     */
    static MenuItem item(ListView menu, int i) {
        return (MenuItem) menu.getAdapter().getItem(i);
    }

    private MainActivity startOnPage() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        // finish completes the load, so the long-press happens on a loaded page rather than one
        // still starting.
        finish(open(main, "a.example/p1"));
        return main;
    }

    @Test
    public void imageMenuOpensAndSavesTheImage() throws Exception {
        MainActivity main = startOnPage();
        BrowserWindow tab = main.getCurrentTab();
        SwipeWebView page = (SwipeWebView) tab.getCurrentPage();
        // A 4x3 solid red PNG is small, and after it goes through the download its width and pixel
        // colour can still be checked.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only this path is registered, so missing.png below gets no 200 reply and drives the
        // failure branch.
        server = new TestServer().reply("img.example/pics/cat.png", 200, "image/png", png.toByteArray());

        ListView menu = longPress(page, HitTestResult.IMAGE_TYPE, "http://img.example/pics/cat.png");
        // An image hit gives three rows. As used below, 0 opens the image in this tab, 1 opens it
        // in a new tab and 2 saves it.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("保存图片", item(menu, 2).getTitle().toString());
        // The file is expected under the downloads directory with the name taken from the end of
        // the URL.
        File saved = new File(AppConstants.downloadsDir, "cat.png");
        choose(menu, 2);
        assertTrue(ShadowToast.showedToast("开始下载..."));
        // The start toast appears on the click, but the result toast comes once the download ends,
        // so the test polls until a toast with that prefix shows up.
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片")));
        assertEquals("图片已保存至" + AppConstants.downloadsDir, ShadowToast.getTextOfLatestToast());
        byte[] file = java.nio.file.Files.readAllBytes(saved.toPath());
        // Decoding the file back proves that the bytes form an intact image: the width of 4 and
        // the red pixel at (1,1) have to survive the round trip.
        Bitmap back = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(1, 1));

        // Saving a URL with no registered reply has to end in the failure toast.
        choose(longPress(page, HitTestResult.IMAGE_TYPE, "http://img.example/missing.png"), 2);
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片")));
        assertEquals("图片保存失败！", ShadowToast.getTextOfLatestToast());

        choose(longPress(page, HitTestResult.IMAGE_TYPE, "http://img.example/pics/cat.png"), 0);
        // Opening in the same tab loads into a pending WebView. It becomes the current page only
        // after its client reports that the page has started.
        SwipeWebView image = tab.getPendingWebView();
        assertEquals("http://img.example/pics/cat.png", shadowOf(image).getLastLoadedUrl());
        // The shadow WebView performs no real load, so the test fires onPageStarted itself and
        // then idles so the tab can swap pages.
        shadowOf(image).getWebViewClient().onPageStarted(image, "http://img.example/pics/cat.png", null);
        idle(600);
        assertSame(image, tab.getCurrentPage());

        // Choosing row 1 from the image page adds a second tab, and that tab's current page loads
        // the image URL.
        choose(longPress(image, HitTestResult.IMAGE_TYPE, "http://img.example/pics/cat.png"), 1);
        assertEquals(2, main.getTabManager().getTabs().size());
        assertEquals("http://img.example/pics/cat.png",
                shadowOf((SwipeWebView) main.getCurrentTab().getCurrentPage()).getLastLoadedUrl());
    }

    @Test
    public void linkMenuOpensInBackgroundOrNewTabAndCopies() throws Exception {
        MainActivity main = startOnPage();
        BrowserWindow tab = main.getCurrentTab();
        SwipeWebView page = (SwipeWebView) tab.getCurrentPage();
        String link = "http://l.example/next";
        ListView menu = longPress(page, HitTestResult.SRC_ANCHOR_TYPE, link);
        // A link hit gives five rows. As used below, 0 opens in the background, 1 opens in a new
        // tab and 2 to 4 copy text.
        assertEquals(5, menu.getAdapter().getCount());
        choose(menu, 0);
        assertEquals("链接已在后台打开", ShadowToast.getTextOfLatestToast());
        List<BrowserWindow> tabs = main.getTabManager().getTabs();
        assertEquals(2, tabs.size());
        // A background open adds a tab but leaves the first tab current.
        assertSame(tab, main.getCurrentTab());
        assertEquals(link, shadowOf(tabs.get(1).getPendingWebView()).getLastLoadedUrl());
        // The new tab's window view is already attached to a parent even though the tab is not
        // current.
        assertFalse(tabs.get(1).getWindowView().getParent() == null);

        // The WebView answers requestFocusNodeHref with the link's title; here the test does.
        String[] copied = {"下一页", link, "下一页\n" + link};
        for (int i = 2; i <= 4; i++) {
            // A fresh menu is opened each round, and its row's intent gets the title before that
            // same menu is clicked.
            menu = longPress(page, HitTestResult.SRC_ANCHOR_TYPE, link);
            item(menu, i).getIntent().putExtra("title", "下一页");
            choose(menu, i);
            assertEquals(copied[i - 2], DensityUtil.getClipboardText(main));
            assertEquals("拷贝到了剪切板", ShadowToast.getTextOfLatestToast());
        }

        // Row 1 adds a third tab, makes it current and loads the link there.
        choose(longPress(page, HitTestResult.SRC_ANCHOR_TYPE, link), 1);
        assertEquals(3, tabs.size());
        assertSame(tabs.get(2), main.getCurrentTab());
        assertEquals(link, shadowOf((SwipeWebView) main.getCurrentTab().getCurrentPage()).getLastLoadedUrl());

        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.EDIT_TEXT_TYPE, null));
        // An edit-text hit builds no menu at all.
        assertFalse(page.showContextMenu());
    }
}
