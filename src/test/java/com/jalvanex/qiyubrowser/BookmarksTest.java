/*
 * Tests bookmarks and history through the UI of a freshly started app. It covers adding a bookmark
 * or home tile from the main menu, the bookmarks screen (folders, edit mode, reordering, moving,
 * deleting, opening) and the day-grouped history list. Each test calls start, which keeps the
 * controller that close destroys together with every screen opened through openScreen. The helpers
 * root and saved read the in-memory tree from BookmarkSyncManager and the local_bm.json file, so a
 * test can check both after a UI step. BookmarkSyncTest also uses positive and titles.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static com.jalvanex.qiyubrowser.HomePageTest.names;
import static com.jalvanex.qiyubrowser.HomePageTest.pendingUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.HistoryBean;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 (add bookmark or tile), 17 (bookmarks screen) and 20 (history). */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private ActivityController<MainActivity> controller;
    private final List<ActivityController<BookmarkHistoryActivity>> screens = new ArrayList<>();

    MainActivity start() throws Exception {
        controller = AppRun.start();
        return controller.get();
    }

    /**
     * Every test calls start, so controller is set. Screens are destroyed first, then the main
     * activity.
     */
    @After
    public void close() {
        for (ActivityController<BookmarkHistoryActivity> s : screens) {
            s.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    /** Opens the bookmarks/history screen from the main menu. */
    BookmarkHistoryActivity openScreen(MainActivity main) throws Exception {
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_bookMarkHistory);
        ActivityController<BookmarkHistoryActivity> c = AppRun.follow(shadowOf(main).getNextStartedActivity());
        screens.add(c);
        idle(600);
        return c.get();
    }

    /**
     * Fills the newest dialog from id/text pairs, each id a view id written as a decimal string,
     * then presses the positive button. For example,
     * positive(String.valueOf(R.id.et_dialog_folderTitle), "夹") types the folder name and
     * confirms. An odd number of arguments throws on the missing text. The dialog is returned so
     * callers can check whether it stayed open.
     */
    static AlertDialog positive(String... fields) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i += 2) {
            EditText et = dialog.findViewById(Integer.parseInt(fields[i]));
            et.setText(fields[i + 1]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        return dialog;
    }

    /**
     * Names in list order, for exact order checks.
     */
    static List<String> titles(List<MobileBookmarkBean> list) {
        List<String> out = new ArrayList<>();
        for (MobileBookmarkBean b : list) {
            out.add(b.getName());
        }
        return out;
    }

    static List<MobileBookmarkBean> root(MainActivity main) {
        return BookmarkSyncManager.getInstance(main).getBookmarkRoot().getChildren();
    }

    /**
     * The saved local tree, read as UTF-8, to confirm a change reached the file.
     */
    static String saved(MainActivity main) throws Exception {
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "local_bm.json").toPath()), "UTF-8");
    }

    @Test
    public void addBookmarkAndTileFromTheMenu() throws Exception {
        MainActivity main = start();
        finish(open(main, "a.example/p1"));
        String title = ((com.jalvanex.qiyubrowser.core.SwipeWebView) main.getCurrentTab().getCurrentPage()).getTitle();
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_addBookmark);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the page's address, scheme included.
        assertEquals("http://a.example/p1", ((EditText) dialog.findViewById(R.id.et_dialog_bookmarkUrl)).getText().toString());
        // The bookmark location starts selected, so this click leaves no location chosen:
        // confirming is refused with a toast and the dialog stays open.
        dialog.findViewById(R.id.rl_dialog_addToBookmark).performClick();
        positive();
        assertEquals("请至少选择一个添加位置！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Selects the bookmark location again, plus the custom tile location.
        dialog.findViewById(R.id.rl_dialog_addToBookmark).performClick();
        dialog.findViewById(R.id.rl_dialog_addToCustom).performClick();
        positive();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("http://a.example/p1", root(main).get(0).getUrl());
        assertEquals(title, root(main).get(0).getName());
        assertTrue(saved(main).contains("http://a.example/p1"));
        List<String> tiles = names(new NavigationDao(main).getCustomNavigations());
        // The new tile is the second-to-last custom navigation.
        assertEquals(title, tiles.get(tiles.size() - 2));

        // Adding the same page again is refused: the dialog stays open and the tree still holds
        // one bookmark.
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_addBookmark);
        dialog = positive();
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, root(main).size());
    }

    @Test
    public void bookmarksScreenFoldersEditModeAndOpen() throws Exception {
        MainActivity main = start();
        BookmarkSyncManager bm = BookmarkSyncManager.getInstance(main);
        // One address without a scheme, one with, and one that is plain text; the plain text is
        // later used to check that a deletion reaches the file.
        bm.addUrlBookmark("一", "one.example", null);
        bm.addUrlBookmark("二", "http://two.example/", null);
        bm.addUrlBookmark("三", "三个字", null);
        BookmarkHistoryActivity screen = openScreen(main);
        RecyclerView list = screen.findViewById(R.id.lv_bookmark);
        assertEquals(3, list.getAdapter().getItemCount());

        // A folder with an empty name is refused and the dialog stays open. Once named, the folder
        // is appended last.
        screen.findViewById(R.id.tv_bookmark_newFolder).performClick();
        AlertDialog dialog = positive();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        positive(String.valueOf(R.id.et_dialog_folderTitle), "夹");
        assertEquals(List.of("一", "二", "三", "夹"), titles(root(main)));
        assertTrue(saved(main).contains("夹"));

        // Row 3 is the folder: opening it shows its name in the title bar and zero items, and back
        // returns to the four top-level rows.
        list.getChildAt(3).performClick();
        idle(600);
        assertEquals("夹", ((TextView) screen.findViewById(R.id.tv_title_titleBar)).getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        screen.onBackPressed();
        idle(600);
        assertEquals(4, list.getAdapter().getItemCount());

        // Long-click enters edit mode, which hides the bottom bar.
        list.getChildAt(0).performLongClick();
        idle(600);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_bookmark_bottom).getVisibility());
        list.getChildAt(1).findViewById(R.id.ib_item_bookmark_edit).performClick();
        // Giving row 1 the URL row 0 already uses is refused with the exists toast; the second try
        // renames it and sets an unused URL.
        positive(String.valueOf(R.id.et_dialog_bookmarkUrl), "one.example");
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        positive(String.valueOf(R.id.et_dialog_bookmarkTitle), "贰", String.valueOf(R.id.et_dialog_bookmarkUrl), "two.example");
        assertEquals("贰", root(main).get(1).getName());
        // Dragging the first row onto the second swaps them in the tree: 一, 贰 become 贰, 一.
        HomePageTest.dragFirstOntoSecond(list);
        assertEquals(List.of("贰", "一", "三", "夹"), titles(root(main)));

        // Select-all switches its label to the other text and back. Rows 0 and 1 are then picked
        // by hand, which enables the move button.
        TextView selectAll = screen.findViewById(R.id.tv_bookmark_selectAll);
        selectAll.performClick();
        assertEquals("反选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        idle(600);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        idle(600);
        assertTrue(screen.findViewById(R.id.tv_bookmark_moveTo).isEnabled());
        screen.findViewById(R.id.tv_bookmark_moveTo).performClick();
        idle(600);
        // The move dialog lists the only folder. Choosing it and confirming moves 贰 and 一 inside,
        // in an order the test leaves open, hence the set.
        ListView folders = screen.findViewById(R.id.lv_moveBookmark_folders);
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        screen.findViewById(R.id.ll_moveBookmark_confirm).performClick();
        idle(600);
        assertEquals(List.of("三", "夹"), titles(root(main)));
        assertEquals(Set.of("一", "贰"), new HashSet<>(titles(root(main).get(1).getChildren())));

        // Deleting 三 leaves only the folder, ends edit mode so the bottom bar returns, and removes
        // its plain-text URL from the saved file.
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.tv_bookmark_delete).performClick();
        positive();
        assertEquals(List.of("夹"), titles(root(main)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bookmark_bottom).getVisibility());
        assertFalse(saved(main).contains("三个字"));
        assertTrue(saved(main).contains("贰"));

        list.getChildAt(0).performClick();
        idle(600);
        list.getChildAt(titles(root(main).get(0).getChildren()).indexOf("一")).performClick();
        assertEquals("http://one.example", pendingUrl(main));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyGroupedByDayOpenDeleteClear() throws Exception {
        MainActivity main = start();
        // The two visits are recorded. The page opened with incognito switched on is not, so
        // history holds two rows.
        finish(open(main, "a.example/h1"));
        finish(open(main, "a.example/h2"));
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_incognito);
        finish(open(main, "a.example/secret"));
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_incognito);
        BookmarkHistoryDao dao = new BookmarkHistoryDao(main);
        assertEquals(2, dao.getHistory().size());

        BookmarkHistoryActivity screen = openScreen(main);
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.vp_bookmark)).setCurrentItem(1);
        idle(600);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_bookmark_bottom).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_bookmark_clearHistory).getVisibility());
        ExpandableListView list = screen.findViewById(R.id.lv_history);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        // Acts out the row's context-menu delete. The child view and a context menu info for
        // packed position (0,0) go through a menu item with id 0 in group 1. The screen handles it
        // by removing that row from the database and from the list.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        String url = ((TextView) row.findViewById(R.id.tv_item_history_url)).getText().toString();
        ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(row,
                ExpandableListView.getPackedPositionForChild(0, 0), 0);
        RoboMenuItem delete = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        delete.setGroupId(1);
        screen.onContextItemSelected(delete);
        assertEquals(1, dao.getHistory().size());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The row that remains is not the deleted one.
        assertFalse(url.equals(dao.getHistory().get(0).getUrl()));

        // Clearing empties the database, while the adapter still reports one child in group 0.
        screen.findViewById(R.id.tv_bookmark_clearHistory).performClick();
        positive();
        assertTrue(dao.getHistory().isEmpty());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // A visit after clearing is recorded. In a reopened screen, flat position 1 is the row
        // after the first group's header, and clicking it opens that URL.
        finish(open(main, "a.example/h3"));
        screen = openScreen(main);
        list = screen.findViewById(R.id.lv_history);
        list.performItemClick(null, 1, 0);
        assertEquals("http://a.example/h3", pendingUrl(main));
        assertTrue(screen.isFinishing());
    }

    /** Days are split at the device's midnight. */
    @Test
    public void historyDayGroupsFollowTheDeviceClock() throws Exception {
        // Runs in a zone away from UTC, and finally restores the default so other tests keep
        // theirs.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MainActivity main = start();
            // Today's local midnight. Milliseconds are not cleared, which stays well inside the
            // one-minute margins below.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long midnight = c.getTimeInMillis();
            BookmarkHistoryDao dao = new BookmarkHistoryDao(main);
            String[] urls = {"http://a.example/today", "http://a.example/yesterday", "http://a.example/older"};
            // One minute after and one minute before local midnight, then three days earlier. New
            // York midnight falls at 04:00 or 05:00 UTC, so the first two share a UTC day; only
            // splitting days at device-local midnight puts them in groups 0 and 1.
            long[] dates = {midnight + 60000, midnight - 60000, midnight - 3 * 86400000L};
            for (int g = 0; g < 3; g++) {
                dao.addHistory(urls[g], "t", dates[g]);
            }
            ExpandableListView list = openScreen(main).findViewById(R.id.lv_history);
            for (int g = 0; g < 3; g++) {
                assertEquals(urls[g], ((HistoryBean) list.getExpandableListAdapter().getChild(g, 0)).getUrl());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
