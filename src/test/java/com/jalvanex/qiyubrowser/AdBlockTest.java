/*
 * Checks ad blocking end to end in Robolectric. Once AdBlocker reports ready, a finished page gets
 * the element-hiding CSS injected, and the WebViewClient intercepts requests that match the
 * filters. The test then turns the setting off through the settings screen and checks that the
 * same URL passes and that a newly finished page gets no script.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 28: ad blocking from the bundled filter database, switched in the settings. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * A blocked request gets an empty response and a passed one gets null from the client; the
     * assertion fails on any response that has a body.
     */
    private static boolean blocked(SwipeWebView page, String url) throws Exception {
        WebResourceResponse r = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
        assertTrue(r == null || r.getData().read() == -1);
        return r != null;
    }

    @Test
    public void matchingRequestsAreBlockedAndAdsHiddenWhileTheSettingIsOn() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        // The filter database loads in the background, so the checks wait until it is ready.
        assertTrue(AppRun.waitFor(() -> AdBlocker.ready));
        SwipeWebView page = open(main, "a.example/news");
        finish(page);
        String css = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(css, css.contains(".adsbygoogle, .ad-banner, #ad-banner { display: none !important; }"));

        assertTrue(blocked(page, "http://a.example/adbanner/top.png"));
        assertTrue(blocked(page, "https://pagead2.googlesyndication.com/pagead/js/adsbygoogle.js"));
        assertTrue(blocked(page, "http://googleads.g.doubleclick.net/x"));
        assertTrue(blocked(page, "http://a.example/api/adservice?id=1"));
        // A plain path, an allow-listed path and a short host that merely starts with ad must all
        // pass.
        assertFalse(blocked(page, "http://a.example/news/logo.png"));
        assertFalse(blocked(page, "http://a.example/acceptable-ads/adbanner.png"));
        assertFalse(blocked(page, "http://ad.cn"));

        click(main, R.id.btn_main_tools);
        click(main, R.id.ll_menuPop_moreSettings);
        SettingsActivity settings = AppRun.<SettingsActivity>follow(shadowOf(main).getNextStartedActivity()).get();
        // The click switches the setting from its default of on to off. Interception follows at
        // once, with no reload of the open page.
        settings.findViewById(R.id.rl_settings_adblock).performClick();
        idle(300);
        assertEquals(false, PrefsStore.getPref(main, "adblock", true));
        assertFalse(blocked(page, "http://a.example/adbanner/top.png"));
        SwipeWebView plain = open(main, "a.example/plain");
        finish(plain);
        assertNull(shadowOf(plain).getLastEvaluatedJavascript());
    }
}
