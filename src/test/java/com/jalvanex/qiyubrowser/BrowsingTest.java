/*
 * Tests moving within one tab, links arriving from other apps, and fullscreen behaviour by driving
 * MainActivity through its views. Robolectric's WebView loads nothing, so open types an address
 * and calls the page's WebViewClient.onPageStarted by hand, and finish calls onPageFinished. idle
 * advances the main looper so posted work runs between steps. The home view sits at index 0 of a
 * tab with pages after it, and tests check currentIndex, the page list and button states after
 * each step. close destroys whichever controller the test set.
 */
package com.jalvanex.qiyubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.settings.SettingsFragment;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (moving in a tab), 4 (links from other apps) and 8 (fullscreen). */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Set by start or by viewAndSearchIntents; still null if a test fails before either.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app; the activity is destroyed after the test, which resets the static state. */
    MainActivity start() throws Exception {
        controller = AppRun.start();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs main-looper tasks due within the next ms milliseconds of the looper's clock; the tests
     * use 600 throughout.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles after the click so work the click posts has taken effect before the next step.
     */
    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle(600);
    }

    /** Types the address in the search panel and presses done; the page starts loading. */
    static SwipeWebView open(MainActivity main, String typed) {
        click(main, R.id.tv_home_urlBar_search);
        EditText input = main.findViewById(R.id.et_search_url);
        input.setText(typed);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SwipeWebView view = main.getCurrentTab().getPendingWebView();
        assertNotNull(view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The shadow WebView never calls its client, so the start event is sent here, and the page
        // stays loading until finish is called.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        idle(600);
        return view;
    }

    static void finish(SwipeWebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        idle(600);
    }

    @Test
    public void loadBackForwardStopRefreshHome() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        View progress = main.findViewById(R.id.pb_home_urlBar_loading);

        SwipeWebView page = open(main, "a.example/p1");
        assertEquals("http://a.example/p1", shadowOf(page).getLastLoadedUrl());
        assertSame(page, tab.getCurrentPage());
        // The new page sits at index 1, after the home view, and touch on the tab is off while it
        // loads.
        assertEquals(1, tab.currentIndex);
        assertFalse(tab.getTouchEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("http://a.example/p1", main.getUrlText());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        // While loading, forward is the stop button.
        assertTrue(main.findViewById(R.id.btn_main_goNext).isEnabled());
        // Forward acting as stop hides the progress bar. After the finish, back is enabled and
        // forward disabled, since no later page exists.
        click(main, R.id.btn_main_goNext);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        finish(page);
        assertTrue(main.findViewById(R.id.btn_main_goBack).isEnabled());
        assertFalse(main.findViewById(R.id.btn_main_goNext).isEnabled());

        // A web page shows the refresh button in place of the QR button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_home_urlBar_refresh).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ib_home_urlBar_qrcode).getVisibility());
        click(main, R.id.ib_home_urlBar_refresh);
        // The refresh button reloads the current page once.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // Back to index 0 shows the home view: touch returns, the address text empties, and the QR
        // button replaces refresh.
        click(main, R.id.btn_main_goBack);
        assertEquals(0, tab.currentIndex);
        assertTrue(tab.getTouchEnabled());
        assertEquals("", main.getUrlText());
        assertEquals(View.GONE, main.findViewById(R.id.ib_home_urlBar_refresh).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_home_urlBar_qrcode).getVisibility());

        // Forward returns to the same page object.
        click(main, R.id.btn_main_goNext);
        assertEquals(1, tab.currentIndex);
        assertSame(page, tab.getCurrentPage());
        assertEquals("http://a.example/p1", main.getUrlText());

        // Home from a page appends a home entry after it, giving three pages with index 2 current.
        // Pressing home again there switches the home view between its two pages, e.g. from page 0
        // to 1.
        click(main, R.id.btn_main_goHome);
        assertEquals(3, tab.getPageCount());
        assertEquals(2, tab.currentIndex);
        assertEquals("qiyu:home", tab.getCurrentUrl());
        assertTrue(tab.getTouchEnabled());
        int shown = tab.getHomeView().getCurrentPage();
        click(main, R.id.btn_main_goHome);
        assertEquals(1 - shown, tab.getHomeView().getCurrentPage());
    }

    /** The bottom-edge swipe on the home view: only from the bottom third, only with the setting on. */
    static void swipe(MainActivity main, float y, float dx) {
        View pager = main.getCurrentTab().getHomeView().getPager();
        View.OnTouchListener l = shadowOf(pager).getOnTouchListener();
        l.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160 - dx / 2, y, 0));
        for (int i = 1; i <= 5; i++) {
            l.onTouch(pager, MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 160 - dx / 2 + dx * i / 5, y, 0));
        }
        l.onTouch(pager, MotionEvent.obtain(0, 6, MotionEvent.ACTION_UP, 160 + dx / 2, y, 0));
        idle(600);
    }

    @Test
    public void bottomEdgeSwipesMoveInTheTab() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        int h = ScreenUtil.getScreenHeight(main);
        SwipeWebView page = open(main, "a.example/p1");
        finish(page);
        click(main, R.id.btn_main_goBack);
        tab.getHomeView().showPage(1);
        idle(600);

        // A swipe at a third of the screen height leaves the tab at index 0, while the same
        // leftward swipe 20 pixels above the bottom goes forward to the page.
        swipe(main, h / 3, -280);
        assertEquals(0, tab.currentIndex);
        swipe(main, h - 20, -280);
        assertEquals(1, tab.currentIndex);
        assertSame(page, tab.getCurrentPage());

        click(main, R.id.btn_main_goHome);
        tab.getHomeView().showPage(0);
        idle(600);
        // With the "gesture" preference off, a rightward bottom swipe does nothing. With it on,
        // the same swipe goes back from the home entry at index 2 to the page at index 1.
        PrefsStore.putPref(main, "gesture", false);
        swipe(main, h - 20, 280);
        assertEquals(2, tab.currentIndex);
        PrefsStore.putPref(main, "gesture", true);
        swipe(main, h - 20, 280);
        assertEquals(1, tab.currentIndex);
        assertSame(page, tab.getCurrentPage());
    }

    /** A page opened after going back replaces the later pages, which are destroyed. */
    @Test
    public void openingFromTheMiddleDropsLaterPages() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        SwipeWebView p1 = open(main, "a.example/p1");
        finish(p1);
        SwipeWebView p2 = open(main, "a.example/p2");
        finish(p2);
        click(main, R.id.btn_main_goBack);
        assertSame(p1, tab.getCurrentPage());
        // Opening p3 after going back from p2 replaces p2: the tab ends with home, p1 and p3, and
        // p2's WebView is destroyed.
        SwipeWebView p3 = open(main, "a.example/p3");
        finish(p3);
        assertEquals(3, tab.getPageCount());
        assertEquals(java.util.Arrays.asList("qiyu:home", "http://a.example/p1", "http://a.example/p3"), tab.urls);
        assertTrue(shadowOf(p2).wasDestroyCalled());
        // Two backs reach the home view, and two forwards reach p3 with nothing after it.
        click(main, R.id.btn_main_goBack);
        click(main, R.id.btn_main_goBack);
        assertTrue(tab.getTouchEnabled());
        click(main, R.id.btn_main_goNext);
        click(main, R.id.btn_main_goNext);
        assertSame(p3, tab.getCurrentPage());
        assertFalse(main.findViewById(R.id.btn_main_goNext).isEnabled());
    }

    /** Job 4: links from other apps, at launch and while running; the set-default probe only reports. */
    @Test
    public void viewAndSearchIntents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts MainActivity directly with a VIEW intent, skipping the splash; the link loads in
        // the pending web view.
        ActivityController<MainActivity> c = controller = AppRun.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://a.example/launch")).setClass(app, MainActivity.class));
        MainActivity main = c.get();
        SwipeWebView launched = main.getCurrentTab().getPendingWebView();
        assertEquals("http://a.example/launch", shadowOf(launched).getLastLoadedUrl());
        shadowOf(launched).getWebViewClient().onPageStarted(launched, "http://a.example/launch", null);
        idle(600);
        // Pausing and resuming keeps the launch link as the one page after home, two pages in all.
        c.pause().resume();
        assertEquals(2, main.getCurrentTab().getPageCount());

        // A VIEW intent for the URL already open adds no tab, while a new URL opens a second tab
        // showing it.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/launch")));
        assertEquals(1, main.getTabManager().getTabs().size());
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://b.example/x")));
        assertEquals(2, main.getTabManager().getTabs().size());
        assertEquals("https://b.example/x", shadowOf((SwipeWebView) main.getCurrentTab().getCurrentPage()).getLastLoadedUrl());
        // A search whose query looks like a host opens it as an http address. Other text goes to
        // SearchPanel.searchUrl with the query percent-encoded as UTF-8. Together the two searches
        // take the tab count from two to four.
        c.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "c.example"));
        assertEquals("http://c.example", main.getCurrentTab().getCurrentUrl());
        c.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "旗鱼"));
        assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC", main.getCurrentTab().getCurrentUrl());
        assertEquals(4, main.getTabManager().getTabs().size());

        // With defaultBrowserPending set, a VIEW intent for SettingsFragment.HOME_URL counts as
        // the default-browser probe: it shows the result toast, opens no tab and clears the flag.
        // After MainScreenTest.anotherBrowser() the same probe reports failure.
        SettingsFragment.defaultBrowserPending = true;
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.HOME_URL)));
        assertEquals("设置默认浏览器成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, main.getTabManager().getTabs().size());
        assertFalse(SettingsFragment.defaultBrowserPending);
        MainScreenTest.anotherBrowser();
        SettingsFragment.defaultBrowserPending = true;
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.HOME_URL)));
        assertEquals("设置默认浏览器失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, main.getTabManager().getTabs().size());
    }

    /** Job 8: in fullscreen mode, scrolling down hides the bars and scrolling up brings them back. */
    @Test
    public void fullscreenBarsFollowScrolling() throws Exception {
        MainActivity main = start();
        SwipeWebView page = open(main, "a.example/p1");
        finish(page);
        // Outside fullscreen mode, scrolling down keeps the bars.
        scroll(page, 300);
        assertFalse(main.isFullscreenBarHidden());

        click(main, R.id.btn_main_tools);
        // Switching fullscreen mode on sets the window's fullscreen flag and hides the bars at
        // once.
        click(main, R.id.ll_menuPop_fullscreen);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(main.isFullscreenBarHidden());
        scroll(page, -300);
        assertFalse(main.isFullscreenBarHidden());
        scroll(page, 300);
        assertTrue(main.isFullscreenBarHidden());
        // With the bars hidden, the page has no top margin and the navigation bar is moved down.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin);
        assertTrue(main.getNavigationBarLayout().getTranslationY() > 0);
        // A 10-pixel upward scroll does not bring the bars back. A further 290 does, returning the
        // navigation bar to translation 0 and the page's top margin to the toolbar height.
        scroll(page, -10);
        assertTrue(main.isFullscreenBarHidden());
        scroll(page, -290);
        assertFalse(main.isFullscreenBarHidden());
        assertEquals(0f, main.getNavigationBarLayout().getTranslationY(), 0.01f);
        assertEquals(AppConstants.toolbarHeight, ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin);
    }

    /**
     * Wraps the scroll in a touch: down at y 300, scrollTo the current offset plus dy, up at 300 -
     * dy. With dy 300 the finger lifts at y 0, moving up as the content scrolls down.
     */
    static void scroll(SwipeWebView page, int dy) {
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.scrollTo(0, page.getScrollY() + dy);
        page.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 100, 300 - dy, 0));
        idle(600);
    }

    /** Job 8: an HTML5 video's custom view covers the screen and is left by back or by the page. */
    @Test
    public void html5FullscreenVideo() throws Exception {
        MainActivity main = start();
        SwipeWebView page = open(main, "a.example/video");
        finish(page);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int children = decor.getChildCount();
        FrameLayout video = new FrameLayout(main);
        // Set by the callback of a refused second custom view.
        boolean[] refused = {false};
        // The first custom view is added to the decor view. A second request while one is showing
        // is refused at once through its callback and adds nothing, so the decor gains one child.
        chrome.onShowCustomView(video, () -> { });
        chrome.onShowCustomView(new FrameLayout(main), () -> refused[0] = true);
        assertTrue(refused[0]);
        assertEquals(children + 1, decor.getChildCount());
        assertNotNull(video.getParent());
        // While the video covers the screen, the page is hidden, the activity asks for landscape
        // and the window is fullscreen.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back removes the custom view and undoes each change: the page is visible and still
        // current, the fullscreen flag is cleared, and landscape is no longer requested.
        main.onBackPressed();
        assertEquals(children, decor.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertSame(page, main.getCurrentTab().getCurrentPage());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertFalse(main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The page can also end the video itself through onHideCustomView, which removes the view
        // and shows the page again.
        chrome.onShowCustomView(new FrameLayout(main), () -> { });
        assertEquals(children + 1, decor.getChildCount());
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
