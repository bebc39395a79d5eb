/*
 * Tests the home page. It covers the speed-dial grid (open, add, edit, drag, delete, finish) and
 * how it is shared between tabs, then the content page with its hot words, weather, link grid and
 * link groups. It also covers merging cloud navigation data into the stored tiles. start()
 * restarts MainActivity through AppRun, and NavigationDao is read directly to check what was
 * saved. close() resets the static weather value to null and closes the server when one was made.
 * Navigation is checked through the URL loaded into the current tab's pending web view.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 (speed dial), 14 (content page) and 15 (home navigation data). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private ActivityController<MainActivity> controller;
    private TestServer server;

    /**
     * Passes the previous controller, which is null on the first call, to AppRun.restart and keeps
     * the new one for close().
     */
    MainActivity start() throws Exception {
        controller = AppRun.restart(controller);
        return controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        if (server != null) {
            server.close();
        }
        LocationManagerProxy.setWeatherLive(null);
    }

    /**
     * Last URL the Robolectric shadow recorded as loaded into the current tab's pending
     * SwipeWebView; clicks on home tiles and links are checked through it.
     */
    static String pendingUrl(MainActivity main) {
        return shadowOf((SwipeWebView) main.getCurrentTab().getPendingWebView()).getLastLoadedUrl();
    }

    /**
     * Tile names in DAO order; in the speed-dial test the last one has an empty name and is the
     * add tile.
     */
    static List<String> names(List<CustomNavigationBean> list) {
        List<String> out = new ArrayList<>();
        for (CustomNavigationBean b : list) {
            out.add(b.getName());
        }
        return out;
    }

    /** Long-presses the first tile and drags it in steps past the second (ItemTouchHelper's own
     *  long-press detector does not fire under Robolectric, so the drag is started as it would). */
    static void dragFirstOntoSecond(RecyclerView list) {
        // Starts at the centre of the first tile. dx and dy are 1.5/4 of the gap to the second
        // tile, so four moves end 1.5 gaps away, past the second tile. With tiles 200 px apart
        // across, the pointer goes 75, 150, 225 and 300 px, and UP is sent at step 4 (300 px)
        // because step is capped at 4.
        View a = list.getChildAt(0);
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        float dx = (list.getChildAt(1).getLeft() - a.getLeft()) * 1.5f / 4;
        float dy = (list.getChildAt(1).getTop() - a.getTop()) * 1.5f / 4;
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.min(i, 4);
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + dx * step, y + dy * step, 0));
            // The longer 1000 ms idle after DOWN covers a long press; startDrag is then called on
            // each ItemTouchHelper decoration for the first tile's holder.
            idle(i == 0 ? 1000 : 100);
            for (int d = 0; i == 0 && d < list.getItemDecorationCount(); d++) {
                if (list.getItemDecorationAt(d) instanceof ItemTouchHelper) {
                    ((ItemTouchHelper) list.getItemDecorationAt(d)).startDrag(list.getChildViewHolder(list.getChildAt(0)));
                }
            }
        }
        idle(600);
    }

    /** Serves the cloud data, encrypted, with a Last-Modified header; returns that time. */
    private long serveCloud(String json, String lastModified) throws Exception {
        // The body is the JSON encrypted by CryptoUtils with the given key and sent as UTF-8 text
        // with the Last-Modified header.
        server.reply("data.browser.example/nav/android.json", 200, "text/plain", com.jalvanex.qiyubrowser.util.CryptoUtils
                .encrypt(json, "KEY_HERE").getBytes(StandardCharsets.UTF_8), Map.of("Last-Modified", lastModified));
        // Parsed with the RFC 1123 formatter and turned into epoch milliseconds, the form compared
        // later with cloudJsonTimeStamp.
        return Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(lastModified)).toEpochMilli();
    }

    @Test
    public void speedDialOpenAddEditDeleteReorderFinish() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        RecyclerView tiles = tab.getHomeView().getRootView().findViewById(R.id.rv_page1);
        NavigationDao dao = new NavigationDao(main);
        List<String> before = names(dao.getCustomNavigations());
        int count = before.size();

        tiles.getChildAt(0).performClick();
        assertEquals("https://www.baidu.com/", pendingUrl(main));

        tiles.getChildAt(count - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_dialog_addTitle)).setText("自己的");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("网址不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_dialog_addUrl)).setText("own.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        assertFalse(dialog.isShowing());
        List<String> now = names(dao.getCustomNavigations());
        assertEquals(count + 1, now.size());
        assertEquals("自己的", now.get(count - 1));
        assertEquals("", now.get(count));
        tiles.getChildAt(count - 1).performClick();
        assertEquals("http://own.example", pendingUrl(main));

        // Dragging turns on edit mode and swaps the first two tiles in the DAO.
        dragFirstOntoSecond(tiles);
        assertTrue(tab.getHomeView().getFirstPage().adapter.editMode);
        now = names(dao.getCustomNavigations());
        assertEquals(before.get(1), now.get(0));
        assertEquals(before.get(0), now.get(1));

        // In edit mode each tile shows a delete icon and the add tile at index count is hidden.
        // Deleting tile 0, now the former second tile, brings the original first tile back to the
        // front.
        View delete = tiles.getChildAt(0).findViewById(R.id.iv_item_deleteNavigation);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, tiles.getChildAt(count).findViewById(R.id.ll_item_customNavigation).getVisibility());
        delete.performClick();
        idle(600);
        now = names(dao.getCustomNavigations());
        assertEquals(count, now.size());
        assertEquals(before.get(0), now.get(0));

        // Finishing edit hides the icons, and a new DAO reads the same order, so the change was
        // stored.
        click(main, R.id.btn_main_finishEdit);
        assertFalse(tab.getHomeView().getFirstPage().adapter.editMode);
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.iv_item_deleteNavigation).getVisibility());
        assertEquals(now, names(new NavigationDao(main).getCustomNavigations()));
    }

    /** Each tab has its own speed dial; an edit in one tab must not drop a tile added in another. */
    @Test
    public void aTileAddedInOneTabSurvivesAnEditInAnother() throws Exception {
        // A tile is added in a second tab, then the first tab is chosen again from the window
        // list. Its grid must already count the new tile, and deleting a tile there must keep it.
        MainActivity main = start();
        BrowserWindow first = main.getCurrentTab();
        click(main, R.id.rl_main_multiwindow);
        click(main, R.id.ib_multiwindow_newTab2);
        main.getCurrentTab().getHomeView().getFirstPage().addNavigation("自己的", "http://own.example/");
        click(main, R.id.rl_main_multiwindow);
        ((ListView) main.findViewById(R.id.lv_multiwindow2)).performItemClick(null, 0, 0);
        idle(600);
        assertSame(first, main.getCurrentTab());
        RecyclerView tiles = first.getHomeView().getRootView().findViewById(R.id.rv_page1);
        NavigationDao dao = new NavigationDao(main);
        assertEquals(dao.getCustomNavigations().size(), tiles.getAdapter().getItemCount());
        tiles.getChildAt(0).performLongClick();
        idle(600);
        tiles.getChildAt(0).findViewById(R.id.iv_item_deleteNavigation).performClick();
        idle(600);
        assertTrue(names(dao.getCustomNavigations()).contains("自己的"));
    }

    /** In edit mode, scrolling a long speed dial rebinds the add tile's view to named tiles; they still show. */
    @Test
    public void editModeShowsEveryNamedTileWhileScrolling() throws Exception {
        MainActivity main = start();
        // Twenty-four extra tiles make the grid taller than the screen, so scrolling 5000 px down
        // and back forces views to be rebound before each child is checked.
        for (int i = 0; i < 24; i++) {
            main.getCurrentTab().getHomeView().getFirstPage().addNavigation("自己的" + i, "http://own" + i + ".example/");
        }
        RecyclerView tiles = main.getCurrentTab().getHomeView().getRootView().findViewById(R.id.rv_page1);
        idle(600);
        tiles.getChildAt(0).performLongClick();
        idle(600);
        for (int dy : new int[] {5000, -5000}) {
            tiles.scrollBy(0, dy);
            idle(600);
        }
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertEquals(View.VISIBLE, tiles.getChildAt(i).findViewById(R.id.ll_item_customNavigation).getVisibility());
        }
    }

    @Test
    public void contentPageWeatherHotWordsGridGroupsAndLongPress() throws Exception {
        // The hot-word reply has four words followed by 40 copies of a fifth; the first carries a
        // red style and the second has an empty URL.
        server = new TestServer().reply("api.browser.example/get/keywords.aspx", "application/json",
                "[{\"text\":\"热一\",\"url\":\"http://hot.example/1\",\"style\":\"color:red\"},"
                        + "{\"text\":\"热二\",\"url\":\"\",\"style\":\"\"},{\"text\":\"热三\",\"url\":\"http://hot.example/3\",\"style\":\"\"},"
                        + "{\"text\":\"热四\",\"url\":\"http://hot.example/4\",\"style\":\"\"}"
                        + ",{\"text\":\"更多\",\"url\":\"http://hot.example/more\",\"style\":\"\"}".repeat(40) + "]");
        // The weather is set before start so the content page can read it; the 3100 ms idle gives
        // the weather row time to appear.
        LocationManagerProxy.setWeatherLive(new AMapLocalWeatherLive("北京市", "晴", "20", "北", "3", "40", "2026-12-13 08:00:00"));
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        View home = tab.getHomeView().getRootView();
        TextView hot1 = home.findViewById(R.id.tv_page2_hot1);
        assertTrue(AppRun.waitFor(() -> "热一".equals(hot1.getText().toString())));
        assertEquals(Color.RED, hot1.getCurrentTextColor());
        assertEquals("热四", ((TextView) home.findViewById(R.id.tv_page2_hot4)).getText().toString());
        idle(3100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_page2_weather).getVisibility());
        // The city shows without the trailing 市 of the reported name, and 20 becomes 20°; the date
        // line uses today's date, not the time in the report.
        assertEquals("北京", ((TextView) home.findViewById(R.id.tv_page2_city)).getText().toString());
        assertEquals("20°", ((TextView) home.findViewById(R.id.tv_page2_temperature)).getText().toString());
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(System.currentTimeMillis()),
                ((TextView) home.findViewById(R.id.tv_page2_date)).getText().toString());

        home.findViewById(R.id.rl_page2_weather).performClick();
        assertEquals("https://m.baidu.com/s?from=1013774b&word=北京天气", pendingUrl(main));
        hot1.performClick();
        assertEquals("http://hot.example/1", pendingUrl(main));
        // A hot word with an empty URL runs a search for its text instead.
        home.findViewById(R.id.tv_page2_hot2).performClick();
        assertEquals("https://m.baidu.com/s?from=1013774b&word=热二", pendingUrl(main));

        // The search box opens the search view, and back closes it again before the grid is used.
        home.findViewById(R.id.et_page2_search).performClick();
        idle(600);
        assertNotNull(main.findViewById(R.id.et_search_url));
        main.onBackPressed();
        idle(600);

        GridView grid = home.findViewById(R.id.gv_page2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("https://v.qq.com/", pendingUrl(main));
        // Opening a grid link in the background adds a second tab, keeps the current tab and shows
        // a toast.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_longclick_mainui_openBackground).performClick();
        idle(600);
        assertEquals(2, main.getTabManager().getTabs().size());
        assertSame(tab, main.getCurrentTab());
        assertEquals("链接已在后台打开", ShadowToast.getTextOfLatestToast());

        ExpandableListView groups = home.findViewById(R.id.elv_page2);
        groups.expandGroup(0);
        idle(600);
        TextView link = groups.findViewById(R.id.tv_item_child_url2);
        // A long press shows the popup; lifting the finger does not also open the link.
        link.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 1000 ms between DOWN and UP makes a long press; the pending URL still being the grid's
        // shows that the UP did not open the link.
        idle(1000);
        link.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(600);
        assertEquals("https://v.qq.com/", pendingUrl(main));
        popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The link's own click URL is kept, then the popup from the long press opens it in a new
        // tab, which becomes the third and current tab.
        link.performClick();
        String url = pendingUrl(main);
        assertTrue(url.startsWith("http"));
        popup.findViewById(R.id.tv_longclick_mainui_openNew).performClick();
        idle(600);
        assertEquals(3, main.getTabManager().getTabs().size());
        assertEquals(url, main.getCurrentTab().getCurrentUrl());
    }

    /** Later runs: cloud data replaces the bundled data when a sync failed before or the server's
     *  Last-Modified is newer than the saved one; the user's own tile and deletions stay. */
    @Test
    public void laterRunMergesCloudDataWithTheUsersTiles() throws Exception {
        // The user adds a tile and deletes the fourth one. The cloud JSON is the bundled asset
        // with one site and the first category renamed, so the merged data can be told apart from
        // the bundled data.
        MainActivity main = start();
        main.getCurrentTab().getHomeView().getFirstPage().addNavigation("自己的", "http://own.example/");
        RecyclerView tiles = main.getCurrentTab().getHomeView().getRootView().findViewById(R.id.rv_page1);
        tiles.getChildAt(3).performLongClick();
        idle(600);
        tiles.getChildAt(3).findViewById(R.id.iv_item_deleteNavigation).performClick();
        idle(600);
        NavigationDao dao = new NavigationDao(main);
        assertFalse(names(dao.getCustomNavigations()).contains("淘宝"));
        String json = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/android.json")), "UTF-8")
                .replace("\"新浪\"", "\"新浪新\"").replace("\"name\": \"新闻\"", "\"name\": \"要闻\"");
        server = new TestServer();
        serveCloud(json, "Mon, 14 Dec 2015 00:00:00 GMT");

        // Calling the Application's onCreate again starts its startup work; on this first run
        // haveSynced is still false after 1.5 s.
        main.getApplication().onCreate();
        SystemClock.sleep(1500);
        assertFalse((Boolean) PrefsStore.getPref(main, "haveSynced", false));

        // With needSyncNow stored as false, the next onCreate syncs. needSyncNow becomes true, the
        // renamed site appears, haveSynced is set and the first category takes its new name.
        PrefsStore.putPref(main, "needSyncNow", false);
        main.getApplication().onCreate();
        assertTrue(AppRun.waitFor(() -> (Boolean) PrefsStore.getPref(main, "needSyncNow", false)
                && names(dao.getCustomNavigations()).contains("新浪新")));
        assertTrue((Boolean) PrefsStore.getPref(main, "haveSynced", false));
        assertEquals("要闻", dao.getCatNavs().get(0).getName());

        // The data is served again with a newer Last-Modified and another name. The newer data
        // replaces the older entry and the stamp is stored, while the user's tile stays and the
        // deleted tile stays deleted.
        long stamp = serveCloud(json.replace("\"新浪新\"", "\"新浪三\""), "Sun, 13 Dec 2026 00:00:00 GMT");
        main.getApplication().onCreate();
        assertTrue(AppRun.waitFor(() -> names(dao.getCustomNavigations()).contains("新浪三")));
        assertEquals(stamp, PrefsStore.getPref(main, "cloudJsonTimeStamp", 0L));
        List<String> now = names(dao.getCustomNavigations());
        assertFalse(now.contains("新浪新"));
        assertTrue(now.contains("自己的"));
        assertFalse(now.contains("淘宝"));

        // A fresh activity shows the merged tiles and the renamed category first in the grid.
        MainActivity again = start();
        tiles = again.getCurrentTab().getHomeView().getRootView().findViewById(R.id.rv_page1);
        assertEquals(now.size(), tiles.getAdapter().getItemCount());
        assertEquals("要闻", ((TextView) ((GridView) again.getCurrentTab().getHomeView().getRootView()
                .findViewById(R.id.gv_page2)).getChildAt(0).findViewById(R.id.tv_item_navigation)).getText().toString());
    }
}
