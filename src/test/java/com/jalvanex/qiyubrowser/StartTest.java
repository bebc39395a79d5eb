/*
 * Checks a first start from end to end while a StandInServer is open: what the splash hands on and
 * leaves behind, what MainActivity's home tab shows, and that a tile the user added is still there
 * after a restart. The server is held in try-with-resources around the helper, so it is closed
 * even when an assertion throws.
 */
package com.jalvanex.qiyubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughSplashToMainWithAFilledHomeTab() throws Exception {
        try (StandInServer servers = new StandInServer()) {
            startWithTheStandIn();
        }
    }

    private void startWithTheStandIn() throws Exception {
        Intent next = AppRun.runSplash();
        // runSplash returns the intent the splash started next; its component must name
        // MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(AppConstants.downloadsDir).isDirectory());
        // The default passed here is true, so reading false proves that the splash stored the
        // flag.
        assertFalse((Boolean) PrefsStore.getPref(RuntimeEnvironment.getApplication(), "isFirstTime", true));

        ActivityController<MainActivity> controller = AppRun.follow(next);
        MainActivity main = controller.get();
        // AdBlocker.ready is set asynchronously; waitFor's boolean result tells whether it became
        // true in time.
        assertTrue(AppRun.waitFor(() -> AdBlocker.ready));
        assertNotNull(main.findViewById(R.id.toolbar_main));
        assertNotNull(main.findViewById(R.id.tv_home_urlBar_search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_navigationBar).getVisibility());
        assertEquals(1, main.getTabManager().getTabs().size());
        // Touch enabled on the only tab marks it as showing the home view, not a web page.
        assertTrue(main.getCurrentTab().getTouchEnabled());

        View home = main.getCurrentTab().getHomeView().getRootView();
        RecyclerView tiles = home.findViewById(R.id.rv_page1);
        // Kept for the restart check below; more than one tile shows the bundled navigation data
        // was loaded.
        int tileCount = tiles.getAdapter().getItemCount();
        assertTrue(tileCount > 1);
        assertEquals(16, ((GridView) home.findViewById(R.id.gv_page2)).getAdapter().getCount());
        assertEquals(4, ((ExpandableListView) home.findViewById(R.id.elv_page2)).getExpandableListAdapter().getGroupCount());
        // Date and lunar text depend on today's date, so only their fixed suffix and separator are
        // checked.
        assertTrue(((TextView) home.findViewById(R.id.tv_page2_date)).getText().toString().endsWith("日"));
        assertTrue(((TextView) home.findViewById(R.id.tv_page2_lunar)).getText().toString().contains("年 "));
        // The expected words come from hotwords.json under StandInServer.DATA, so changing that
        // file does not break the test.
        JSONArray hotWords = new JSONArray(new String(Files.readAllBytes(new File(StandInServer.DATA, "hotwords.json").toPath()),
                StandardCharsets.UTF_8));
        TextView hot4 = home.findViewById(R.id.tv_page2_hot4);
        // Waits on the fourth word, index 3, because the words arrive asynchronously; once it is
        // shown, the first word at index 0 is checked directly.
        assertTrue(AppRun.waitFor(() -> hotWords.optJSONObject(3).optString("text").equals(hot4.getText().toString())));
        assertEquals(hotWords.getJSONObject(0).getString("text"), ((TextView) home.findViewById(R.id.tv_page2_hot1)).getText().toString());

        // A tile the user adds survives the next start: it takes the upgrade path and does not load
        // the bundled data again.
        main.getCurrentTab().getHomeView().getFirstPage().addNavigation("自己的", "http://own.example/");
        // Full teardown before AppRun.start, so the second activity builds its tiles from stored
        // state rather than from this instance.
        controller.pause().stop().destroy();
        controller = AppRun.start();
        RecyclerView tilesAgain = controller.get().getCurrentTab().getHomeView().getRootView().findViewById(R.id.rv_page1);
        // Exactly one more tile than before: the tile that was added, and no second copy of the
        // bundled set.
        assertEquals(tileCount + 1, tilesAgain.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }
}
