/*
 * Robolectric tests walk through the clear-data, feedback and about pages that SettingsActivity
 * shows as fragments in its content frame. tap clicks a view inside the top fragment and idles,
 * top finds that fragment by its container id and toast reads the latest toast, so each step is an
 * action followed by a check. The feedback test serves SOAP replies from TestServer, reaches it
 * through a TlsProxy for feedback.example and inspects the requests the server recorded. close
 * tears down both activities and whichever of server and proxy a test started.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.finish;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static com.jalvanex.qiyubrowser.BrowsingTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.settings.AboutFragment;
import com.jalvanex.qiyubrowser.settings.FeedbackFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TlsProxy;

/** Jobs 30 (clear-data screen), 31 (feedback) and 33 (about and terms), reached from settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private ActivityController<MainActivity> controller;
    private ActivityController<SettingsActivity> settings;
    private TestServer server;
    private TlsProxy proxy;

    @After
    public void close() throws Exception {
        // Every test opens settings, so close uses both controllers unchecked.
        settings.pause().stop().destroy();
        controller.pause().stop().destroy();
        if (server != null) {
            server.close();
        }
        if (proxy != null) {
            proxy.close();
        }
    }

    private SettingsActivity openSettings() throws Exception {
        controller = AppRun.start();
        idle(3100);
        settings = SettingsTest.openSettings(controller.get());
        return settings.get();
    }

    private void tap(int id) {
        // The id is looked up in the top fragment's view, so only views on the page currently
        // shown can be tapped.
        top().getView().findViewById(id).performClick();
        idle(600);
    }

    private Fragment top() {
        return settings.get().getSupportFragmentManager().findFragmentById(R.id.fl_settings_content);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void clearDataRowsClearTheirKind() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        finish(open(main, "a.example/p1"));
        // A visited page and a cookie give the clear rows something to remove.
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        BookmarkHistoryDao dao = new BookmarkHistoryDao(main);
        settings = SettingsTest.openSettings(main);
        SettingsActivity s = settings.get();
        tap(R.id.rl_settings_clearData);
        tap(R.id.rl_settings_clearCookies);
        assertEquals(s.getString(R.string.fragment_settings_clearCookiesSuccess), toast());
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
        // Clearing cookies must leave history untouched, which shows that each row clears only its
        // own kind.
        assertFalse(dao.getHistory().isEmpty());
        tap(R.id.rl_settings_clearHistory);
        assertEquals(s.getString(R.string.fragment_settings_clearHistorySuccess), toast());
        assertTrue(dao.getHistory().isEmpty());
        // Clearing history empties both the page history and the search history.
        assertTrue(dao.getSearchHistory().isEmpty());
        tap(R.id.rl_settings_clearCache);
        assertEquals(s.getString(R.string.fragment_settings_toast_clearCacheSuccess), toast());

        finish(open(main, "a.example/p2"));
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        // Clear-all is checked after history and the cookie have been refilled, and it must remove
        // both again.
        tap(R.id.rl_settings_clearAll);
        assertEquals(s.getString(R.string.fragment_settings_clearAllSuccess), toast());
        assertTrue(dao.getHistory().isEmpty());
        assertTrue(dao.getSearchHistory().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
        tap(R.id.ib_return_titleBar);
        // The return button goes back from the clear-data page to the main settings list.
        assertTrue(s.findViewById(R.id.sv_settings).isShown());
    }

    /**
     * Builds the SOAP envelope the service answers with. The result text goes inside
     * SaveSuggestionResult, and the tests below use id=-1 for a failed submit and id=42 for a
     * successful one.
     */
    private static String soapReply(String result) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<SaveSuggestionResponse xmlns=\"http://feedback.example/\"><SaveSuggestionResult>" + result
                + "</SaveSuggestionResult></SaveSuggestionResponse></soap:Body></soap:Envelope>";
    }

    private void submit(String comment, String contact) {
        ((EditText) settings.get().findViewById(R.id.et_settings_feedback_comment)).setText(comment);
        EditText contactEdit = settings.get().findViewById(R.id.et_settings_feedback_contact);
        contactEdit.setText(contact);
        // Pressing Done on the contact field submits the form, as the commit button would.
        contactEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(600);
    }

    private List<TestServer.Request> feedbackRequests() {
        // Only requests to the feedback host are kept, so other traffic the server recorded is
        // ignored.
        return server.requests.stream().filter(r -> r.uri.startsWith("https://feedback.example/"))
                .collect(Collectors.toList());
    }

    @Test
    public void feedbackIsSentToTheService() throws Exception {
        server = new TestServer().reply("feedback.example/fankui/fankui.asmx", "text/xml", soapReply("id=-1;"));
        // The proxy takes TLS for feedback.example and forwards to the local server's port, so the
        // app's https request reaches it.
        proxy = new TlsProxy(server.port(), "feedback.example");
        SettingsActivity s = openSettings();
        tap(R.id.rl_settings_feedback);
        assertTrue(top() instanceof FeedbackFragment);
        // The commit button starts disabled while both fields are empty.
        assertFalse(s.findViewById(R.id.btn_settings_feedback_commit).isEnabled());

        // Both fields must exceed five characters. "abcd" fails on the comment and "1234" fails on
        // the contact, and neither attempt sends a request.
        submit("abcd", "qq:12345");
        assertEquals("反馈内容必须超过5个字符", toast());
        submit("页面打不开了，请看看", "1234");
        assertEquals("联系方式必须超过5个字符", toast());
        assertTrue(feedbackRequests().isEmpty());

        submit("页面打不开了，请看看", "qq:12345");
        // Valid input with the id=-1 reply gives the failure toast and keeps the feedback page
        // open.
        assertTrue(AppRun.waitFor(() -> "反馈提交失败！".equals(toast())));
        assertTrue(top() instanceof FeedbackFragment);

        server.reply("feedback.example/fankui/fankui.asmx", "text/xml", soapReply("id=42;"));
        // Once the reply is switched to id=42, the commit button submits again, succeeds and
        // leaves the feedback page.
        tap(R.id.btn_settings_feedback_commit);
        assertTrue(AppRun.waitFor(() -> "反馈提交成功！".equals(toast())));
        assertFalse(top() instanceof FeedbackFragment);
        // Index 1 is the second feedback request, the successful one. The first was the failed
        // attempt.
        TestServer.Request sent = feedbackRequests().get(1);
        // The SOAP action header names the SaveSuggestion operation, and the body carries the
        // comment, the contact and the app identifier.
        assertEquals("http://feedback.example/SaveSuggestion", sent.headers.get("Soapaction").get(0));
        assertTrue(sent.bodyText().contains("页面打不开了，请看看"));
        assertTrue(sent.bodyText().contains("qq:12345"));
        assertTrue(sent.bodyText().contains("qiyu_android"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        SettingsActivity s = openSettings();
        tap(R.id.rl_settings_about);
        assertTrue(top() instanceof AboutFragment);
        assertEquals(BuildConfig.VERSION_NAME,
                ((TextView) s.findViewById(R.id.tv_fragment_about_versionName)).getText().toString());
        tap(R.id.tv_fragment_about_clause);
        // The terms link adds a WebView to the clause frame, and it loads the terms page.
        WebView terms = (WebView) ((ViewGroup) s.findViewById(R.id.fl_clause_webview)).getChildAt(0);
        assertEquals("http://www.vendor.example/agreement/clause.htm", shadowOf(terms).getLastLoadedUrl());
        // Returning from the terms leads back to the about page, not out of settings.
        tap(R.id.ib_return_titleBar);
        assertTrue(top() instanceof AboutFragment);
        assertTrue(s.findViewById(R.id.tv_fragment_about_clause).isShown());
    }
}
