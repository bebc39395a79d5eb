/*
 * Robolectric tests for main-screen behaviour outside the menu rows: back presses closing layers
 * one at a time and then exiting, the exit window and exit button, the clear-data dialog, the
 * snackbar offering to become the default browser, the gesture tutorial, the night-mode overlay
 * and sharing. start() passes the previous controller to AppRun.restart. This lets a test restart
 * the activity several times while preferences, files and the static flags in ScreenUtil and
 * MenuPopupWindow carry over between starts. The static helpers are package-visible, and withText
 * also serves MainMenuTest. The last controller a test creates is torn down after it.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.settings.SettingsFragment;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (back and exit), 10 (clear data), 11 (set-default prompt), 12 (tutorial, night mode), 38 (share). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Holds the most recent activity; each start() replaces it, so teardown ends only the last
     * one.
     */
    private ActivityController<MainActivity> controller;

    /**
     * JUnit makes a new instance per test, so the first call in a test hands restart a null
     * controller.
     */
    MainActivity start() throws Exception {
        controller = AppRun.restart(controller);
        return controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Calls onBackPressed directly, then idles 600 ms so posted work finishes before the next
     * assertion.
     */
    static void back(MainActivity main) {
        main.onBackPressed();
        idle(600);
    }

    /**
     * Depth-first search that returns v itself when it is a TextView with exactly this text, else
     * the first match in child order, else null. A view that is not a ViewGroup fails the loop
     * condition at once, so the search stops there. For a snackbar holding a message view and an
     * action view, asking for the action label returns the action view.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backClosesTheTopLayerFirstThenExitsOnTheSecondPress() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        // A page that reaches progress 100 and finishes shows the gesture tutorial; the first back
        // press only hides it.
        SwipeWebView page = open(main, "a.example/p1");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        finish(page);
        assertTrue(ScreenUtil.gestureTutorShown);
        back(main);
        assertFalse(ScreenUtil.gestureTutorShown);

        // Each following layer (search screen, menu popup, tab switcher) is opened and then closed
        // by a single back press, while the page stays loaded.
        click(main, R.id.tv_home_urlBar_search);
        assertNotNull(main.findViewById(R.id.et_search_url));
        back(main);
        assertNull(main.findViewById(R.id.et_search_url));

        click(main, R.id.btn_main_tools);
        assertTrue(MenuPopupWindow.isMenuShow);
        back(main);
        assertFalse(MenuPopupWindow.isMenuShow);

        click(main, R.id.rl_main_multiwindow);
        assertTrue(main.getTabManager().isShowing());
        back(main);
        assertFalse(main.getTabManager().isShowing());

        // Style 1 makes the tab switcher a popup, checked with isPopupShowing rather than
        // isShowing; closing it must leave the same page current.
        PrefsStore.putPref(main, "multiWindowStyle", 1);
        click(main, R.id.rl_main_multiwindow);
        assertTrue(main.getTabManager().isPopupShowing());
        back(main);
        assertFalse(main.getTabManager().isPopupShowing());
        assertSame(page, tab.getCurrentPage());

        // With no layer left open, back leaves the web page for the home view at index 0 and turns
        // touch back on.
        back(main);
        assertEquals(0, tab.currentIndex);
        assertTrue(tab.getTouchEnabled());

        // A long press on the first home tile puts the adapter in edit mode, and back leaves that
        // mode without starting to exit.
        RecyclerView tiles = tab.getHomeView().getRootView().findViewById(R.id.rv_page1);
        tiles.getChildAt(0).performLongClick();
        assertTrue(tab.getHomeView().getFirstPage().adapter.editMode);
        back(main);
        assertFalse(tab.getHomeView().getFirstPage().adapter.editMode);
        assertFalse(main.isFinishing());

        // Exiting starts only here: the first press toasts, and the second finishes the activity.
        back(main);
        assertEquals(main.getString(R.string.activity_main_toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** The second press counts only within two seconds; the exit button ends the app at once. */
    @Test
    public void exitPressWindowAndExitButton() throws Exception {
        MainActivity main = start();
        finish(open(main, "a.example/p1"));
        // Saving instance state writes restoreData.dat into the files directory, which the exit
        // button later removes.
        controller.saveInstanceState(new Bundle());
        File saved = new File(main.getFilesDir(), "restoreData.dat");
        assertTrue(saved.exists());
        back(main);
        // The count is taken after the first press; then two exit presses 2.1 s apart each toast,
        // giving two more toasts, and the activity keeps running because the second press came too
        // late.
        int toasts = ShadowToast.shownToastCount();
        back(main);
        idle(2100);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        click(main, R.id.btn_main_tools);
        // The exit button is reachable once the tools layout is open and finishes the activity at
        // once, without a second press.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_exit).getVisibility());
        click(main, R.id.btn_main_exit);
        assertTrue(main.isFinishing());
        assertFalse(saved.exists());
    }

    @Test
    public void clearDataDialogClearsTheCheckedKinds() throws Exception {
        MainActivity main = start();
        finish(open(main, "a.example/p1"));
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        BookmarkHistoryDao dao = new BookmarkHistoryDao(main);
        assertFalse(dao.getHistory().isEmpty());
        assertFalse(dao.getSearchHistory().isEmpty());

        // Each row tap toggles its kind. Browse history and cookies are cleared after one tap
        // each, so both start unchecked. Two taps on search history leave it unchecked, so it
        // survives.
        AlertDialog dialog = showClearDialog(main);
        assertFalse(MenuPopupWindow.isMenuShow);
        dialog.findViewById(R.id.ll_dialog_clear_clearBrowseHistory).performClick();
        dialog.findViewById(R.id.ll_dialog_clear_clearCookies).performClick();
        dialog.findViewById(R.id.ll_dialog_clear_clearSearchHistory).performClick();
        dialog.findViewById(R.id.ll_dialog_clear_clearSearchHistory).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertTrue(dao.getHistory().isEmpty());
        assertFalse(dao.getSearchHistory().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
        assertEquals(main.getString(R.string.dialog_clear_toast_success), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        // Checks do not carry over to a new dialog: confirming with nothing checked clears nothing
        // and shows no toast.
        showClearDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals(toasts, ShadowToast.shownToastCount());
        dialog = showClearDialog(main);
        // One tap on search history in a fresh dialog is enough to clear it.
        dialog.findViewById(R.id.ll_dialog_clear_clearSearchHistory).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertTrue(dao.getSearchHistory().isEmpty());
    }

    private static AlertDialog showClearDialog(MainActivity main) {
        // The clear-cache button is clicked after the tools button, and the newest dialog is cast
        // to the AppCompat AlertDialog to reach its buttons.
        click(main, R.id.btn_main_tools);
        click(main, R.id.btn_main_clearCache);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Another browser is installed and none is the default, so the system would ask. */
    static void anotherBrowser() {
        // The fake entry fills activityInfo and its applicationInfo with a package and class name.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.other.browser";
        other.activityInfo.name = "org.other.browser.Main";
        other.activityInfo.applicationInfo = new ApplicationInfo();
        other.activityInfo.applicationInfo.packageName = "org.other.browser";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registered for a VIEW intent on SettingsFragment.HOME_URL;
        // setShouldShowActivityChooser(true) makes the package manager resolve to the chooser
        // rather than a single handler.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.HOME_URL)), other);
        pm.setShouldShowActivityChooser(true);
    }

    @Test
    public void setDefaultSnackbarLeadsToTheSettingsRow() throws Exception {
        anotherBrowser();
        MainActivity main = start();
        // Idles 5.1 s so the delayed snackbar has had time to appear before it is looked for.
        idle(5100);
        View container = main.findViewById(R.id.snackbar_container_main);
        assertNotNull(withText(container, main.getString(R.string.activity_main_snack_setDefault)));
        withText(container, main.getString(R.string.activity_main_snack_setNow)).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The set-now action starts settings with setDefault true. Starting that intent and idling
        // 1 s must leave the settings scroll view scrolled down (scrollY above 0).
        assertTrue(next.getBooleanExtra("setDefault", false));
        SettingsActivity settings = AppRun.<SettingsActivity>follow(next).get();
        idle(1000);
        assertTrue(settings.findViewById(R.id.sv_settings).getScrollY() > 0);
    }

    /** Not shown when this app is the default, after "don't ask again", or within 48 hours. */
    @Test
    public void setDefaultSnackbarRules() throws Exception {
        // This start comes before anotherBrowser registers a second handler, so no snackbar
        // appears.
        MainActivity main = start();
        idle(5100);
        assertNull(withText(main.findViewById(R.id.snackbar_container_main), main.getString(R.string.activity_main_snack_setNow)));

        anotherBrowser();
        main = start();
        idle(5100);
        assertNotNull(withText(main.findViewById(R.id.snackbar_container_main), main.getString(R.string.activity_main_snack_setNow)));
        // The "don't ask again" action stores false in showSetDefaultSnack. lastShowSetDefault is
        // then set to 0, so only that flag can keep the snackbar away on the next start.
        withText(main.findViewById(R.id.snackbar_container_main), "不再提示").performClick();
        assertFalse((Boolean) PrefsStore.getPref(main, "showSetDefaultSnack", true));
        PrefsStore.putPref(main, "lastShowSetDefault", 0L);

        main = start();
        idle(5100);
        assertNull(withText(main.findViewById(R.id.snackbar_container_main), main.getString(R.string.activity_main_snack_setNow)));
        // The flag is on again, but the last showing is set 3,600,000 ms (one hour) back, which
        // still suppresses the snackbar.
        PrefsStore.putPref(main, "showSetDefaultSnack", true);
        PrefsStore.putPref(main, "lastShowSetDefault", System.currentTimeMillis() - 3600000L);
        main = start();
        idle(5100);
        assertNull(withText(main.findViewById(R.id.snackbar_container_main), main.getString(R.string.activity_main_snack_setNow)));
    }

    @Test
    public void gestureTutorialShownOnceAndNightModeOverlay() throws Exception {
        MainActivity main = start();
        SwipeWebView page = open(main, "a.example/p1");
        // Progress 100 shows the tutorial with a close button on the decor view; once closed, a
        // second page reaching 100 shows none.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        idle(600);
        View close = main.getWindow().getDecorView().findViewById(R.id.btn_gesture_tutor);
        assertNotNull(close);
        close.performClick();
        assertNull(main.getWindow().getDecorView().findViewById(R.id.btn_gesture_tutor));
        page = open(main, "a.example/p2");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        idle(600);
        assertNull(main.getWindow().getDecorView().findViewById(R.id.btn_gesture_tutor));

        // Night mode attaches ScreenUtil.nightModeOverlay to the decor view. After a restart it
        // sits on the new activity's decor view, the tutorial stays hidden, and a second tap
        // detaches the overlay.
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_nightMode);
        assertSame(main.getWindow().getDecorView(), ScreenUtil.nightModeOverlay.getParent());

        main = start();
        assertSame(main.getWindow().getDecorView(), ScreenUtil.nightModeOverlay.getParent());
        page = open(main, "a.example/p3");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        idle(600);
        assertFalse(ScreenUtil.gestureTutorShown);
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_nightMode);
        assertNull(ScreenUtil.nightModeOverlay.getParent());
    }

    @Test
    public void shareSendsTitleAndUrl() throws Exception {
        MainActivity main = start();
        finish(open(main, "a.example/p1"));
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_share);
        assertFalse(MenuPopupWindow.isMenuShow);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String title = ((SwipeWebView) main.getCurrentTab().getCurrentPage()).getTitle();
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(title + "\nhttp://a.example/p1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
