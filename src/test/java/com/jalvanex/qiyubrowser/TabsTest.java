/*
 * Drives MainActivity's tabs by clicking its views: the thumbnail page, the list popup chosen by
 * the multiWindowStyle pref, and saving and restoring tabs across a restart. Each test obtains its
 * activity from start(), which passes the previous controller to AppRun.restart. The @After method
 * closes whichever controller is current, so a test that restarts partway through leaves only its
 * last activity to close. Clicks, page loads and waits come from BrowsingTest's static helpers.
 * row and popupRow get the row view for one tab so that the buttons on it can be clicked directly.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.manager.TabWindowManager;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 5: tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {
    /**
     * Shared by start() and close(); it is null until the first start() and is replaced on every
     * restart.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        controller = AppRun.restart(controller);
        return controller.get();
    }

    @After
    public void close() {
        // Every test must call start() before it ends, because controller is dereferenced here
        // without a null check.
        controller.pause().stop().destroy();
    }

    private static String count(MainActivity main) {
        // The tab counter is compared as text, for example "2" after a second tab opens.
        return ((TextView) main.findViewById(R.id.tv_main_windowNumber)).getText().toString();
    }

    /** The thumbnail page's row for a tab, as its list would build it. */
    private static ViewGroup row(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.lv_multiwindow2);
        // A null convertView makes the adapter build a fresh row. Clicks on it then go through the
        // adapter's listeners even though the ListView never laid the row out.
        return (ViewGroup) list.getAdapter().getView(i, null, list);
    }

    /** The list popup's row for a tab. */
    private static ViewGroup popupRow(MainActivity main, int i) {
        // The popup's scroll view holds a single child with one row per tab in tab order; the
        // tests rely on row 0 being the first tab.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sv_multiwindow_popup)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void thumbnailPageSwitchesClosesAndClearsTabs() throws Exception {
        MainActivity main = start();
        TabWindowManager tabs = main.getTabManager();
        BrowserWindow first = main.getCurrentTab();
        // A long click on the tab button opens a new tab at once and makes it current, without
        // opening the thumbnail page.
        main.findViewById(R.id.rl_main_multiwindow).performLongClick();
        idle(600);
        assertEquals(2, tabs.getTabs().size());
        assertEquals("2", count(main));
        BrowserWindow second = main.getCurrentTab();
        // The second tab gets a real page so that switching back to it later shows its URL in the
        // bar.
        finish(open(main, "a.example/two"));

        click(main, R.id.rl_main_multiwindow);
        assertTrue(tabs.isShowing());
        assertEquals("主页", ((TextView) row(main, 0).findViewById(R.id.tv_item_multiwindow_title2)).getText().toString());
        ((ListView) main.findViewById(R.id.lv_multiwindow2)).performItemClick(null, 0, 0);
        idle(600);
        assertFalse(tabs.isShowing());
        assertSame(first, main.getCurrentTab());
        assertEquals("", main.getUrlText());

        click(main, R.id.rl_main_multiwindow);
        click(main, R.id.ib_multiwindow_newTab2);
        assertEquals(3, tabs.getTabs().size());
        // A new tab is appended and becomes current: with 3 tabs, the index is 2.
        assertEquals(2, tabs.getCurrentIndex());
        click(main, R.id.rl_main_multiwindow);
        row(main, 2).findViewById(R.id.ib_item_multiwindow_delete2).performClick();
        idle(600);
        assertEquals(Arrays.asList(first, second), tabs.getTabs());
        assertSame(second, main.getCurrentTab());
        assertEquals("http://a.example/two", main.getUrlText());
        // Deleting tab 0 while tab 1 is current shifts the current index down from 1 to 0.
        row(main, 0).findViewById(R.id.ib_item_multiwindow_delete2).performClick();
        idle(600);
        assertEquals(Arrays.asList(second), tabs.getTabs());
        assertEquals(0, tabs.getCurrentIndex());
        click(main, R.id.ib_multiwindow_back2);
        assertEquals("1", count(main));

        // Seven rounds from 1 take the count from 1 to 8 tabs.
        for (int i = 1; i < 8; i++) {
            click(main, R.id.rl_main_multiwindow);
            click(main, R.id.ib_multiwindow_newTab2);
        }
        click(main, R.id.rl_main_multiwindow);
        click(main, R.id.ib_multiwindow_newTab2);
        // The ninth tab is refused both from the button, which shows a toast, and from addTab on
        // the manager; the count stays 8 both times.
        assertEquals("窗口数量已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals(8, tabs.getTabs().size());
        main.getTabManager().addTab("http://a.example/nine");
        assertEquals(8, tabs.getTabs().size());
        // Deleting all tabs leaves one new home tab, closes the page, and resets the counter to
        // "1".
        click(main, R.id.btn_multiwindow_deleteAllTab2);
        assertEquals(1, tabs.getTabs().size());
        assertFalse(tabs.isShowing());
        assertTrue(main.getCurrentTab().getTouchEnabled());
        assertEquals("1", count(main));
    }

    @Test
    public void listPopupSwitchesAndClosesTabs() throws Exception {
        MainActivity main = start();
        // Set after the activity has started; the click below opening the popup shows the style is
        // read when the button is pressed.
        PrefsStore.putPref(main, "multiWindowStyle", 1);
        TabWindowManager tabs = main.getTabManager();
        BrowserWindow first = main.getCurrentTab();
        SwipeWebView page = open(main, "a.example/one");
        finish(page);
        click(main, R.id.rl_main_multiwindow);
        assertTrue(tabs.isPopupShowing());
        click(main, R.id.tv_multiwindow_popup_newTab);
        assertFalse(tabs.isPopupShowing());
        assertEquals(2, tabs.getTabs().size());
        BrowserWindow second = main.getCurrentTab();

        click(main, R.id.rl_main_multiwindow);
        // The popup row shows the page's title, or empty text when the title is null.
        assertEquals(page.getTitle() == null ? "" : page.getTitle(),
                ((TextView) popupRow(main, 0).findViewById(R.id.tv_item_multiwindow_popup)).getText().toString());
        assertEquals("主页", ((TextView) popupRow(main, 1).findViewById(R.id.tv_item_multiwindow_popup)).getText().toString());
        popupRow(main, 0).findViewById(R.id.rl_item_multiwindow_popup).performClick();
        idle(600);
        assertSame(first, main.getCurrentTab());
        // Switching back keeps the same SwipeWebView instance; the tab's page is not rebuilt.
        assertSame(page, first.getCurrentPage());
        assertFalse(tabs.isPopupShowing());

        click(main, R.id.rl_main_multiwindow);
        // Closing a tab from its popup row destroys that tab's web view, which the shadow records.
        popupRow(main, 0).findViewById(R.id.ib_item_multiwindow_popup).performClick();
        idle(600);
        assertEquals(Arrays.asList(second), tabs.getTabs());
        assertSame(second, main.getCurrentTab());
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertEquals("1", count(main));
        // Closing the last remaining tab leaves one new home tab rather than none, and the popup
        // closes.
        popupRow(main, 0).findViewById(R.id.ib_item_multiwindow_popup).performClick();
        idle(600);
        assertEquals(1, tabs.getTabs().size());
        assertTrue(main.getCurrentTab().getTouchEnabled());
        assertFalse(tabs.isPopupShowing());
    }

    @Test
    public void tabsAreSavedAndRestoredWhenTheSettingIsOn() throws Exception {
        MainActivity main = start();
        finish(open(main, "a.example/one"));
        finish(open(main, "a.example/two"));
        // After going back, the first tab's history holds three entries with the current index
        // pointing at the middle one.
        click(main, R.id.btn_main_goBack);
        main.getTabManager().addTab("http://b.example/");
        // The state is saved before start() restarts, so the next activity finds the tabs to
        // restore.
        controller.saveInstanceState(new Bundle());

        main = start();
        // A toast announces the restore.
        assertEquals("恢复网页", ShadowToast.getTextOfLatestToast());
        List<BrowserWindow> tabs = main.getTabManager().getTabs();
        assertEquals(2, tabs.size());
        assertSame(tabs.get(1), main.getCurrentTab());
        // History starts with the home entry "qiyu:home". Current index 1 points at a.example/one,
        // which is the URL the restored page loads.
        assertEquals(Arrays.asList("qiyu:home", "http://a.example/one", "http://a.example/two"), tabs.get(0).urls);
        assertEquals(1, tabs.get(0).currentIndex);
        assertEquals("http://a.example/one", shadowOf((SwipeWebView) tabs.get(0).getCurrentPage()).getLastLoadedUrl());
        // The second restored tab, which is current, loads its own URL.
        assertEquals("http://b.example/", shadowOf((SwipeWebView) tabs.get(1).getCurrentPage()).getLastLoadedUrl());
        assertEquals("2", count(main));
        click(main, R.id.btn_main_goBack);

        main.getTabManager().addTab("http://b.example/");
        controller.saveInstanceState(new Bundle());
        // With restoreState off, the saved bundle is ignored and the start gives a single home
        // tab.
        PrefsStore.putPref(main, "restoreState", false);
        main = start();
        assertEquals(1, main.getTabManager().getTabs().size());
        assertTrue(main.getCurrentTab().getTouchEnabled());
    }
}
