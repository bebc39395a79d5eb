/*
 * Robolectric tests change settings on SettingsActivity and then check their effect where each one
 * is used: the WebView settings and client behaviour of pages, the stored user-agent choice, the
 * main screen's bar colour, home page and gestures, the push service, and what survives a restart.
 * start passes the previous controller to AppRun.restart, which lets a test relaunch and check
 * what was kept. openSettings is static and shared with other settings tests. choose clicks a row
 * of the latest AlertDialog by position, and the helpers idle so changes reach the views before
 * assertions.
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

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.rey.material.widget.Slider;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 29: each setting changed on the settings screen reaches the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * start passes this field back into AppRun.restart, so on a test's first call it is null.
     */
    private ActivityController<MainActivity> controller;
    private ActivityController<SettingsActivity> settings;

    MainActivity start() throws Exception {
        controller = AppRun.restart(controller);
        return controller.get();
    }

    @After
    public void close() {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    /** Opens the settings screen from the main menu. */
    static ActivityController<SettingsActivity> openSettings(MainActivity main) throws Exception {
        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_moreSettings);
        ActivityController<SettingsActivity> c = AppRun.follow(shadowOf(main).getNextStartedActivity());
        // Idles so the settings screen and its first page are laid out before the caller taps
        // rows.
        idle(600);
        return c;
    }

    private void tap(int id) {
        settings.get().findViewById(id).performClick();
        idle(600);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int which) {
        // Position and id are both set to which, so listeners that read either one see the same
        // choice.
        dialog().getListView().performItemClick(null, which, which);
        idle(600);
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    @Test
    public void pageSettingsReachOpenAndNewPages() throws Exception {
        MainActivity main = start();
        // The test waits for the ad blocker to be ready, because otherwise the interception check
        // below could miss the ad URL.
        assertTrue(AppRun.waitFor(() -> AdBlocker.ready));
        SwipeWebView before = open(main, "a.example/p1");
        finish(before);
        WebViewClient client = shadowOf(before).getWebViewClient();
        // By default, an ad URL is intercepted with a non-null response and a tel: link starts an
        // outside activity.
        assertNotNull(client.shouldInterceptRequest(before, "http://ad.doubleclick.net/x.js"));
        client.shouldOverrideUrlLoading(before, "tel:123");
        assertEquals("tel:123", shadowOf(main).getNextStartedActivity().getDataString());

        settings = openSettings(main);
        // Each tap flips one setting. Later checks show that JavaScript, app launching for tel:
        // links and ad blocking all end up off.
        tap(R.id.rl_settings_disableJS);
        tap(R.id.rl_settings_startApp);
        tap(R.id.rl_settings_adblock);
        tap(R.id.rl_settings_userAgent);
        choose(1);
        assertEquals("iPhone", text(R.id.tv_settings_currentUA));
        // The user-agent change also reaches the page that is already open.
        assertEquals(AppConstants.iPhoneUserAgent, before.getSettings().getUserAgentString());
        tap(R.id.rl_settings_fontSize);
        ((Slider) dialog().findViewById(R.id.text_size_seekbar)).setValue(4, false);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        tap(R.id.ib_return_titleBar);
        assertTrue(settings.get().isFinishing());

        SwipeWebView page = open(main, "a.example/p2");
        WebSettings ws = page.getSettings();
        // A page opened afterwards carries every change: JavaScript off, the iPhone agent and zoom
        // 144.
        assertFalse(ws.getJavaScriptEnabled());
        assertEquals(AppConstants.iPhoneUserAgent, ws.getUserAgentString());
        assertEquals(144, ws.getTextZoom());
        finish(page);
        client = shadowOf(page).getWebViewClient();
        assertNull(client.shouldInterceptRequest(page, "http://ad.doubleclick.net/x.js"));
        // With app launching off, tel: is consumed by the client (true), no activity starts and
        // the ad URL is no longer intercepted.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Closing the UA dialog without a choice keeps the stored agent. */
    @Test
    public void userAgentDialogDismissedKeepsTheChoice() throws Exception {
        MainActivity main = start();
        settings = openSettings(main);
        tap(R.id.rl_settings_userAgent);
        choose(3);
        tap(R.id.rl_settings_userAgent);
        dialog().cancel();
        idle(600);
        // After index 3 is chosen, cancelling the dialog later leaves the stored value at 3.
        assertEquals(3, PrefsStore.getPref(main, "userAgent", 0));
        tap(R.id.rl_settings_userAgent);
        choose(0);
        assertEquals(0, PrefsStore.getPref(main, "userAgent", 3));
        // Choosing index 0 brings back the default agent on newly opened pages.
        assertEquals(AppConstants.defaultUserAgent, open(main, "a.example/p1").getSettings().getUserAgentString());
    }

    /** Recreated (e.g. on rotation), the screen shows its one settings page again. */
    @Test
    public void recreatedScreenKeepsOneSettingsPage() throws Exception {
        settings = openSettings(start());
        // recreate destroys and rebuilds the activity, and the settings page must not be added a
        // second time.
        settings.recreate();
        assertEquals(1, settings.get().getSupportFragmentManager().getFragments().size());
        assertTrue(settings.get().findViewById(R.id.sv_settings).isShown());
    }

    @Test
    public void mainScreenSettingsTakeEffect() throws Exception {
        MainActivity main = start();
        BrowserWindow tab = main.getCurrentTab();
        SwipeWebView page = open(main, "a.example/p1");
        finish(page);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFFCC0000);
        page.getWebChromeClient().onReceivedIcon(page, icon);
        idle(600);
        // With colourful mode in its starting state, a received favicon tints the bar with the
        // icon's colour.
        assertEquals(0xFFCC0000, main.getBarColor());
        controller.saveInstanceState(new Bundle());
        click(main, R.id.btn_main_goBack);

        settings = openSettings(main);
        tap(R.id.rl_settings_colorfulMode);
        click(main, R.id.btn_main_goNext);
        // After colourful mode is tapped off, the bar uses a fixed grey instead of the icon's
        // colour.
        assertEquals(0xFF4C4C4C, main.getBarColor());
        click(main, R.id.btn_main_goBack);
        tap(R.id.rl_settings_multiWindowStyle);
        choose(1);
        // Multi-window style 1 is the one labelled as the list style.
        assertEquals("列表式", text(R.id.tv_settings_currentMultiWindowStyle));
        View hots = tab.getHomeView().getSecondPage().rootView.findViewById(R.id.ll_page2_hots);
        assertEquals(View.VISIBLE, hots.getVisibility());
        tap(R.id.rl_settings_showHot);
        // The hot list on the home view's second page hides as soon as the show-hot setting is
        // turned off.
        assertEquals(View.GONE, hots.getVisibility());
        tap(R.id.rl_settings_gesture);
        tap(R.id.rl_settings_immersive);
        // The immersive tap stores false under immersiveMode.
        assertFalse((Boolean) PrefsStore.getPref(main, "immersiveMode", true));
        assertFalse(JPushInterface.isPushStopped(main));
        tap(R.id.rl_settings_push);
        // The push row stops the push service.
        assertTrue(JPushInterface.isPushStopped(main));
        tap(R.id.rl_settings_restoreState);
        tap(R.id.ib_return_titleBar);

        click(main, R.id.rl_main_multiwindow);
        // The tab switcher opens as a popup, and back closes it.
        assertTrue(main.getTabManager().isPopupShowing());
        main.onBackPressed();
        idle(600);
        tab.getHomeView().showPage(0);
        idle(600);
        // A swipe up from near the bottom of the screen, made after the gesture setting was
        // tapped, leaves the tab at index 0.
        BrowsingTest.swipe(main, ScreenUtil.getScreenHeight(main) - 20, -280);
        assertEquals(0, tab.currentIndex);

        main = start();
        // After a restart with restore-state tapped, there is one tab with one page, and the hot
        // list is still hidden, so that setting was stored.
        assertEquals(1, main.getTabManager().getTabs().size());
        assertEquals(1, main.getCurrentTab().getPageCount());
        assertEquals(View.GONE, main.getCurrentTab().getHomeView().getSecondPage().rootView
                .findViewById(R.id.ll_page2_hots).getVisibility());
    }
}
