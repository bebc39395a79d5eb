/*
 * Robolectric tests send JPush broadcasts to the app and check how MainActivity reacts and how the
 * settings switch tracks the push service. push builds an intent with a JPush action, the app's
 * package as category and an optional extra, sends it as a broadcast and idles. receiveAndOpen
 * sends a received notification and then an opened one, and returns the activity intent that the
 * open starts. The first test launches MainActivity from that intent and later feeds further
 * intents into the running activity with newIntent.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.rey.material.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 36: a pushed message is stored, opening it opens its URL or search; the push switch. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Each test assigns this field, and close uses it unchecked.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Only the switch test opens settings, so close checks for null.
     */
    private ActivityController<SettingsActivity> settings;

    @After
    public void close() {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    private static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        if (extra != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        app.sendBroadcast(intent);
        idle(300);
    }

    /** Receives a message, then opens the notification; returns the intent it starts. */
    private static Intent receiveAndOpen(String extra) {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra);
        // The opened broadcast has no extra, so the data for the message has to come from what was
        // stored when it was received.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The start happens outside an activity, and Android requires FLAG_ACTIVITY_NEW_TASK for
        // such starts.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return next;
    }

    private String openWhileRunning(String extra) {
        // newIntent delivers the intent to the activity that is already running instead of
        // launching another one.
        controller.newIntent(receiveAndOpen(extra));
        idle(600);
        return controller.get().getCurrentTab().getCurrentUrl();
    }

    @Test
    public void pushedMessageOpensItsUrlOrSearch() throws Exception {
        controller = AppRun.follow(receiveAndOpen("{\"url\":\"news.example/a\"}"));
        MainActivity main = controller.get();
        assertEquals("http://news.example/a", shadowOf(main.getCurrentTab().getPendingWebView()).getLastLoadedUrl());
        assertEquals("news.example/a", PrefsStore.getPref(main, "jpushUrl", ""));
        // Text that is not a URL opens as a search: searchUrl followed by the percent-encoded
        // text.
        assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC%E6%96%B0%E7%89%88", openWhileRunning("{\"url\":\"旗鱼新版\"}"));
        // An extra with no url opens the same search again, and the stored preference remains the
        // previous message's text.
        assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC%E6%96%B0%E7%89%88", openWhileRunning("{}"));
        assertEquals("旗鱼新版", PrefsStore.getPref(main, "jpushUrl", ""));
        // Only two tabs exist after three openings, so not every opening adds a tab.
        assertEquals(2, main.getTabManager().getTabs().size());
    }

    @Test
    public void pushSwitchFollowsThePushService() throws Exception {
        controller = AppRun.start();
        // Stopping push first makes the switch start unchecked. Tapping its row then checks it and
        // resumes the service.
        JPushInterface.stopPush(controller.get());
        settings = SettingsTest.openSettings(controller.get());
        Switch push = settings.get().findViewById(R.id.cb_settings_push);
        assertFalse(push.isChecked());
        settings.get().findViewById(R.id.rl_settings_push).performClick();
        assertTrue(push.isChecked());
        assertFalse(JPushInterface.isPushStopped(controller.get()));
    }
}
