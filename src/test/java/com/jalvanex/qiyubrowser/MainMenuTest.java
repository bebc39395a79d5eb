/*
 * Robolectric tests that drive the main screen's tools menu and its toolkit dialog, and check what
 * each row visibly does: a started activity, a toast, a stored preference, page settings, history
 * rows or a file on disk. Each test starts the app through AppRun and keeps the controller in a
 * field for the @After teardown. Every row tap first opens the menu with the tools button. The
 * helpers read shared state: the static MenuPopupWindow.isMenuShow flag and Robolectric's
 * latest-dialog, latest-toast and started-activity queues. Because of that, the order of taps
 * within a test decides what each assertion sees.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.view.View;

import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 (main menu and toolkit), 25 (screenshot); night mode, fullscreen and share are in other tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
    /**
     * Assigned at the start of each test so that teardown can end the activity that test started.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // Runs the lifecycle down in order, so the next test starts with a new activity.
        controller.pause().stop().destroy();
    }

    /**
     * Opens the popup with the tools button, checks that the shared flag went up, then taps the
     * given row id.
     */
    private static void menu(MainActivity main, int row) {
        click(main, R.id.btn_main_tools);
        assertTrue(MenuPopupWindow.isMenuShow);
        click(main, row);
    }

    /**
     * Each call takes one intent off the shadow's started-activity queue, so calls must match
     * launches one for one; the menu must already be closed when the launch happens.
     */
    private static String startedBy(MainActivity main, int row) {
        menu(main, row);
        assertFalse(MenuPopupWindow.isMenuShow);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the toolkit dialog from the menu and taps one of its rows. */
    private static Dialog kit(MainActivity main, int row) {
        // The evaluate row opens the toolkit, which is picked up as the newest dialog shown.
        menu(main, R.id.ll_menuPop_evaluate);
        Dialog kit = ShadowDialog.getLatestDialog();
        kit.findViewById(row).performClick();
        // Lets delayed work from the tap run before the caller asserts; the dialog itself is
        // returned so callers can check whether it is still showing.
        idle(600);
        return kit;
    }

    @Test
    public void menuRowsTakeEffect() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        // On the start page there is nothing to reload, so refresh only toasts and leaves the menu
        // open.
        menu(main, R.id.ll_menuPop_refresh);
        assertEquals(main.getString(R.string.menuPop_cannotRefresh), ShadowToast.getTextOfLatestToast());
        assertTrue(MenuPopupWindow.isMenuShow);
        // Closes the still-open menu before the next row is tested.
        click(main, R.id.btn_main_tools);

        assertEquals(DownloadActivity.class.getName(), startedBy(main, R.id.ll_menuPop_download));
        assertEquals(BookmarkHistoryActivity.class.getName(), startedBy(main, R.id.ll_menuPop_bookMarkHistory));
        assertEquals(SettingsActivity.class.getName(), startedBy(main, R.id.ll_menuPop_moreSettings));
        assertEquals(UserActivity.class.getName(), startedBy(main, R.id.iv_menu_portrait_avatar));

        // Rotate toggles: the first tap locks portrait and stores isPortrait, the second returns
        // to SCREEN_ORIENTATION_USER.
        menu(main, R.id.ll_menuPop_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(true, PrefsStore.getPref(main, "isPortrait", false));
        menu(main, R.id.ll_menuPop_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());

        // No-image mode is checked on a page opened after each toggle: off for a page opened while
        // the mode is on, on again after the second tap.
        menu(main, R.id.ll_menuPop_noImg);
        assertEquals(main.getString(R.string.menuPop_openNoImg), ShadowToast.getTextOfLatestToast());
        SwipeWebView page = open(main, "a.example/noimg");
        assertFalse(page.getSettings().getLoadsImagesAutomatically());
        menu(main, R.id.ll_menuPop_noImg);
        assertTrue(open(main, "a.example/img").getSettings().getLoadsImagesAutomatically());

        // History size is taken before loading and compared after finish: while incognito is on, a
        // finished page adds no row; once it is off, one page adds exactly one row.
        menu(main, R.id.ll_menuPop_incognito);
        assertEquals(true, PrefsStore.getPref(main, "isIncognito", false));
        BookmarkHistoryDao dao = new BookmarkHistoryDao(main);
        int history = dao.getHistory().size();
        finish(open(main, "a.example/secret"));
        assertEquals(history, dao.getHistory().size());
        menu(main, R.id.ll_menuPop_incognito);
        finish(open(main, "a.example/public"));
        assertEquals(history + 1, dao.getHistory().size());

        // A web page is now current, so refresh reloads it exactly once and also closes the menu,
        // unlike on the start page.
        page = (SwipeWebView) main.getCurrentTab().getCurrentPage();
        menu(main, R.id.ll_menuPop_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(MenuPopupWindow.isMenuShow);

        menu(main, R.id.ll_menuPop_addBookmark);
        assertFalse(MenuPopupWindow.isMenuShow);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_bookmarkUrl));
    }

    @Test
    public void toolkitScreenshotSavePageAndSource() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        // listFiles gives null while the directory does not exist, and the count below treats that
        // as zero files.
        File[] before = new File(AppConstants.screenshotsDir).listFiles();
        // After the screenshot the kit is no longer showing, and its save-HTML and source rows are
        // hidden while the home view is current.
        Dialog kit = kit(main, R.id.ll_kit_screenshot);
        assertFalse(kit.isShowing());
        assertEquals(View.GONE, kit.findViewById(R.id.ll_kit_saveHTML).getVisibility());
        assertEquals(View.GONE, kit.findViewById(R.id.ll_kit_sourceCode).getVisibility());
        assertEquals("已截图\n保存在" + AppConstants.screenshotsDir, ShadowToast.getTextOfLatestToast());
        File[] after = new File(AppConstants.screenshotsDir).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        // The decoded PNG must be as wide as the current page view, so a 320-pixel home view gives
        // a 320-pixel image; the width check above rules out comparing two zeros.
        byte[] png = Files.readAllBytes(after[after.length - 1].toPath());
        View home = main.getCurrentTab().getCurrentPage();
        assertTrue(home.getWidth() > 0);
        assertEquals(home.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // The newest broadcast must be a media-scanner scan request for the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(main).getBroadcastIntents()
                .get(shadowOf(main).getBroadcastIntents().size() - 1).getAction());

        finish(open(main, "a.example/p1"));
        kit(main, R.id.ll_kit_sourceCode);
        Intent source = shadowOf(main).getNextStartedActivity();
        assertEquals(SourceCodeActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("http://a.example/p1", source.getStringExtra("url"));

        // Save-HTML creates the offline pages directory and reports in a snackbar, found by its
        // text through MainScreenTest.withText.
        kit(main, R.id.ll_kit_saveHTML);
        assertTrue(new File(AppConstants.offlinePagesDir).isDirectory());
        assertNotNull(MainScreenTest.withText(main.findViewById(R.id.snackbar_container_main), "保存成功"));
    }
}
