package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.TlsProxy;

/** Job 2: the address bar's search panel. */
@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Opens the panel on every call, because loading a page closes it and takes the input view
     * away.
     */
    private static EditText type(MainActivity main, String text) {
        click(main, R.id.tv_home_urlBar_search);
        EditText input = main.findViewById(R.id.et_search_url);
        input.setText(text);
        return input;
    }

    private static String loaded(MainActivity main) {
        SwipeWebView pending = main.getCurrentTab().getPendingWebView();
        // Null when no page has been started in the current tab.
        return pending == null ? null : shadowOf(pending).getLastLoadedUrl();
    }

    private static String label(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_seach_load)).getText().toString();
    }

    private static void chooseEngine(MainActivity main, int row) {
        click(main, R.id.tv_home_urlBar_search);
        click(main, R.id.ib_search_changeSearch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        idle(300);
        // Hides the panel so that the next type call opens it again from the bar.
        main.searchHelper.hide();
    }

    @Test
    public void typedTextOpensAsUrlOrSearchAndIsRemembered() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        type(main, "旗鱼 & 50% #1");
        // For text that is not a URL, the action button reads as search.
        assertEquals(main.getString(R.string.fragment_search_search), label(main));
        click(main, R.id.tv_seach_load);
        // The query is form-encoded: UTF-8 bytes become percent escapes and spaces become +. The &
        // becomes %26, % becomes %25 and # becomes %23, so none of them is read as URL syntax.
        assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC+%26+50%25+%231", loaded(main));
        // Loading a page closes the panel and removes the input view.
        assertNull(main.findViewById(R.id.et_search_url));

        type(main, "b.example/x").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://b.example/x", loaded(main));
        type(main, "https://c.example").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://c.example", loaded(main));
        // Clears the pending view so the next check can show that empty input loads nothing.
        main.getCurrentTab().setPendingWebView(null);
        type(main, "").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(main.findViewById(R.id.et_search_url));
        assertNull(loaded(main));

        // The history, newest first, opens again on a tap; the footer clears it.
        type(main, "");
        // Empty input turns the button into cancel and shows the history.
        assertEquals(main.getString(R.string.fragment_search_cancel), label(main));
        ListView history = main.findViewById(R.id.lv_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The adapter has one extra row, the clear footer, so three entries were kept: the search
        // and the two URLs, while the empty submission added none.
        assertEquals(3, history.getAdapter().getCount() - 1);
        // History is newest first, so the two URLs sit at positions 0 and 1 and the first search
        // is at position 2.
        history.performItemClick(null, 2, 0);
        assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC+%26+50%25+%231", loaded(main));
        type(main, "");
        history.performItemClick(null, history.getAdapter().getCount() - 1, 0);
        assertTrue(new BookmarkHistoryDao(main).getSearchHistory().isEmpty());

        // In incognito the page still loads, but nothing is saved to history.
        PrefsStore.putPref(main, "isIncognito", true);
        type(main, "secret.example").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://secret.example", loaded(main));
        assertTrue(new BookmarkHistoryDao(main).getSearchHistory().isEmpty());
    }

    @Test
    public void engineChoiceAndKeyboardHelperRow() throws Exception {
        controller = AppRun.start();
        MainActivity main = controller.get();
        chooseEngine(main, R.id.rl_changeSearch_bing);
        // The engine is stored as an index, and this row stores 2.
        assertEquals(2, PrefsStore.getPref(main, "searchEngine", 0));
        type(main, "旗鱼").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://www.bing.com/search?q=%E6%97%97%E9%B1%BC", loaded(main));
        chooseEngine(main, R.id.rl_changeSearch_google);
        // The chosen engine's prefix is saved as well, ready for the query to be appended.
        assertEquals("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=", PrefsStore.getPref(main, "searchUrl", ""));
        chooseEngine(main, R.id.rl_changeSearch_baidu);
        // This row sets the shared static prefix that the search path in the first test builds on.
        assertEquals("https://m.baidu.com/s?from=BAIDU_FROM_ID&word=", SearchPanel.searchUrl);

        EditText input = type(main, "");
        main.searchHelper.showKeyboardHelper();
        click(main, R.id.btn_keyboardHelper_www);
        input.getText().append("qiyu");
        click(main, R.id.btn_keyboardHelper_com);
        assertEquals("www.qiyu.com", input.getText().toString());
        // Select all followed by paste replaces the whole text with the clipboard, and the .cn
        // button then appends after it.
        click(main, R.id.btn_keyboardHelper_selectAll);
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "d.example"));
        click(main, R.id.btn_keyboardHelper_paste);
        click(main, R.id.btn_keyboardHelper_cn);
        assertEquals("d.example.cn", input.getText().toString());
        assertEquals(main.getString(R.string.fragment_search_enter), label(main));
        click(main, R.id.tv_seach_load);
        assertEquals("http://d.example.cn", loaded(main));
    }

    @Test
    public void suggestionsFromTheServerOpenAsUrlOrSearch() throws Exception {
        // The suggestion host is https: the stand-in's HTTPS proxy ends TLS for it and passes the
        // requests on to the TestServer.
        try (TestServer server = new TestServer();
             TlsProxy proxy = new TlsProxy(server.port(), "m.baidu.com")) {
            server.reply("m.baidu.com/su", "application/json", "[\"qiy\",[\"旗鱼 浏览器\",\"qiyu.com\"]]");
            controller = AppRun.start();
            MainActivity main = controller.get();
            EditText input = type(main, "qiy");
            ListView list = main.findViewById(R.id.lv_search_baidu);
            // Suggestions arrive asynchronously; the second element of the JSON array lists the
            // two entries.
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 2));
            assertEquals(View.VISIBLE, list.getVisibility());
            // The suggestion request carries the typed text as wd with a UTF-8 flag.
            assertTrue(server.requests.stream().anyMatch(r -> r.uri.contains("/su?from=BAIDU_FROM_ID&wd=qiy&ie=utf-8")));
            // The arrow on a row copies the suggestion into the input instead of opening it.
            list.getAdapter().getView(1, null, list).findViewById(R.id.ib_item_searchHistory_select).performClick();
            assertEquals("qiyu.com", input.getText().toString());
            // Retyping the text queries the server again, because the arrow changed the input.
            input.setText("qiy");
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 2));
            // A suggestion that looks like a host opens as a URL, while one with a space is
            // searched for and saved to history.
            list.performItemClick(null, 1, 0);
            assertEquals("http://qiyu.com", loaded(main));
            type(main, "qiy");
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 2));
            list.performItemClick(null, 0, 0);
            assertEquals(SearchPanel.searchUrl + "%E6%97%97%E9%B1%BC+%E6%B5%8F%E8%A7%88%E5%99%A8", loaded(main));
            assertEquals("旗鱼 浏览器", new BookmarkHistoryDao(main).getSearchHistory().get(0).getTitle());
        }
    }
}
