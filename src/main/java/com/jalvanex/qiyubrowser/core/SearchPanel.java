/*
 * Builds and drives a full-screen search and address panel with an input field, an engine button,
 * an action label, a past-search list and a suggestion list. Typing drives the rest through
 * UrlTextWatcher. Each change switches between the history list (empty text) and the suggestion
 * list, computes pendingUrl as the typed address or a search address, and starts a
 * SuggestionFetcher thread whose reply SuggestionHandler applies on the UI thread. Confirming
 * through the action label, the keyboard's done key or a list item records the search unless
 * incognito is on, opens it in the current tab, and hide() removes the panel. The engine choice
 * lives in preferences and in the static searchUrl, which the engine dialog listeners share.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Build;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.entity.HistoryBean;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchPanel {

    /**
     * These are the same stored engine indexes the dialog listeners use; updateEngineIcon and
     * showEngineDialog switch on them.
     */
    private static final int ENGINE_BAIDU = 0;
    private static final int ENGINE_SOUGOU = 1;
    private static final int ENGINE_BING = 2;
    private static final int ENGINE_GOOGLE = 3;

    /**
     * This prefix is shared by every panel and rewritten by EngineDismissListener. Its first value
     * is read from the "searchUrl" preference through MainActivity.instance when the class is
     * first loaded, with the first engine's address as the default.
     */
    public static String searchUrl = (String) PrefsStore.getPref(MainActivity.instance, "searchUrl",
            "https://m.baidu.com/s?from=BAIDU_FROM_ID&word=");

    /**
     * The search address for a text: the text is URL-encoded as UTF-8 and appended to searchUrl.
     */
    public static String searchUrlFor(String text) {
        // Every Java platform must support UTF-8, so the catch only satisfies the checked
        // exception. Example: "a b&c" is appended as "a+b%26c".
        try {
            return searchUrl + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    MainActivity activity;
    /**
     * Root of the panel: show() attaches it over the screen and hide() detaches it. The keyboard
     * helper row is added into it as a child.
     */
    View searchView;
    /**
     * Stays null until showKeyboardHelper first runs; after that the same row is reused for the
     * life of the panel.
     */
    View keyboardHelper;

    private ImageButton engineButton;
    EditText urlInput;
    private ImageButton clearButton;
    private TextView actionText;
    private ListView historyList;
    private ListView suggestionList;
    /**
     * Footer row placed after the history entries; a click on it clears the history (see
     * HistoryItemClickListener).
     */
    private View historyFooter;

    /**
     * HistoryAdapter reads this field on every call, so the list is updated by reassigning the
     * field and then notifying the adapter.
     */
    private List<HistoryBean> history;
    /**
     * SuggestionHandler replaces this list as a whole on the UI thread; the fetch threads never
     * fill it in place.
     */
    List<String> suggestions;
    BookmarkHistoryDao historyStore;

    private ActionClickListener clickListener;
    private HistoryAdapter historyAdapter;
    SuggestionAdapter suggestionAdapter;

    /**
     * Handler() binds to the looper of the thread that builds the panel, so fetch replies are
     * handled on that thread.
     */
    Handler handler = new SuggestionHandler(this);

    String pendingUrl;

    public SearchPanel(MainActivity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        // The views must exist first, because initData attaches the footer and the adapters to the
        // lists.
        setupViews();
        initData();
    }

    private void setupViews() {
        searchView = View.inflate(activity,R.layout.search_view, null);
        clickListener = new ActionClickListener();

        engineButton = (ImageButton) searchView.findViewById(R.id.ib_search_changeSearch);
        urlInput = (EditText) searchView.findViewById(R.id.et_search_url);
        clearButton = (ImageButton) searchView.findViewById(R.id.ib_search_clear);
        actionText = (TextView) searchView.findViewById(R.id.tv_seach_load);
        historyList = (ListView) searchView.findViewById(R.id.lv_search_history);
        suggestionList = (ListView) searchView.findViewById(R.id.lv_search_baidu);

        engineButton.setOnClickListener(clickListener);
        urlInput.addTextChangedListener(new UrlTextWatcher());
        clearButton.setOnClickListener(clickListener);
        actionText.setOnClickListener(clickListener);
        historyList.setOnItemClickListener(new HistoryItemClickListener());
        suggestionList.setOnItemClickListener(new SuggestionClickListener());
        urlInput.setOnEditorActionListener(new UrlEditorActionListener(this));
        // Sets the icon from the stored choice when the panel is built; show() sets it again each
        // time it runs.
        updateEngineIcon();

        // One listener serves both lists: a touch on either list hides the soft keyboard.
        // Returning false lets the list still scroll and take clicks.
        KeyboardHideTouchListener touchListener = new KeyboardHideTouchListener();
        historyList.setOnTouchListener(touchListener);
        suggestionList.setOnTouchListener(touchListener);
    }

    final void updateEngineIcon() {
        // A stored value outside 0..3 leaves the icon as it was.
        switch ((int) PrefsStore.getPref(activity, "searchEngine", ENGINE_BAIDU)) {
            case ENGINE_BAIDU:
                engineButton.setImageResource(R.drawable.logo_baidu);
                break;

            case ENGINE_SOUGOU:
                engineButton.setImageResource(R.drawable.logo_sougou);
                break;

            case ENGINE_BING:
                engineButton.setImageResource(R.drawable.logo_bing);
                break;

            case ENGINE_GOOGLE:
                engineButton.setImageResource(R.drawable.logo_google);
                break;
        }
    }

    private void initData() {
        historyStore = new BookmarkHistoryDao(activity);
        history = historyStore.getSearchHistory();
        suggestions = new ArrayList<>();
        historyAdapter = new HistoryAdapter();
        suggestionAdapter = new SuggestionAdapter();

        // The footer is added only when there is history, and before setAdapter: before KitKat,
        // ListView accepts footers only before an adapter is set.
        if (history.size() > 0) {
            historyFooter = View.inflate(activity, R.layout.item_searchhistory_footer, null);
            historyList.addFooterView(historyFooter);
        }
        historyList.setAdapter(historyAdapter);
        suggestionList.setAdapter(suggestionAdapter);
    }

    public View getSearchView() {
        return searchView;
    }

    public void setInputText(String text) {
        urlInput.setText(text);
    }

    public void show() {
        updateEngineIcon();
        // On Lollipop and later the panel goes into the window's content frame; on earlier
        // versions it goes into the activity's main screen container.
        if (AppConstants.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // 将搜索框添加到Activity内容区顶层
            ViewGroup appContent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // A second child is taken to mean the panel is already attached. Returning early also
            // skips the focus and history refresh steps below.
            if (appContent.getChildCount() > 1) {
                // 搜索框已添加，不重复添加
                return;
            }
            appContent.addView(searchView);
        } else {
            // 将搜索框添加到主屏幕容器顶层
            ViewGroup mainScreen = activity.getMainScreen();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // indexOfChild gives -1 when the panel is not a child, so a positive index means the
            // panel is already in the container.
            if (mainScreen.indexOfChild(searchView) > 0) {
                // 搜索框已添加，不重复添加
                return;
            }
            mainScreen.addView(searchView, layoutParams);
        }
        searchView.bringToFront();
        // Marks the panel as open in the activity; hide() clears the flag.
        activity.setSearchPanelShown(true);

        // Focusing the field and selecting all of its text lets the next keystroke replace the
        // whole current address.
        urlInput.setFocusableInTouchMode(true);
        urlInput.requestFocus();
        urlInput.selectAll();
        DensityUtil.showSoftInput(urlInput, activity);

        // History is reloaded only on KitKat and later, where a footer may be added after
        // setAdapter. HistoryAdapter.notifyDataSetChanged removes the old footer first, so at most
        // the newly inflated footer is attached.
        if (AppConstants.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // 刷新历史记录
            history = historyStore.getSearchHistory();
            historyAdapter.notifyDataSetChanged();

            if (history.size() > 0) {
                historyFooter = View.inflate(activity, R.layout.item_searchhistory_footer, null);
                historyList.addFooterView(historyFooter);
            }
        }
    }

    public void hide() {
        // The keyboard is hidden while the input is still in the window.
        DensityUtil.hideSoftInput(urlInput, activity);
        if (AppConstants.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // 从Activity内容区顶层移除搜索框
            ViewGroup contentArea = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentArea.removeView(searchView);
        } else {
            // 从主屏幕容器顶层移除搜索框
            ViewGroup mainScreen = activity.getMainScreen();
            mainScreen.removeView(searchView);
        }
        activity.setSearchPanelShown(false);
        if (AppConstants.sdkVersion < Build.VERSION_CODES.KITKAT) {
            activity.searchHelper = null;
        }
    }

    /**
     * 根据输入框内容修改输入框右侧TextView文字内容
     */
    private void updateActionLabel(String url) {
        if (url.contains("BAIDU_FROM_ID")) {
            actionText.setText(R.string.fragment_search_search);
        } else {
            actionText.setText(R.string.fragment_search_enter);
        }
    }

    /**
     * 抓取联想搜索记录，并显示在联想记录列表中
     *
     * @param query 用户输入的搜索关键词
     */
    private void fetchSuggestions(String query) {
        // Each keystroke starts a new thread; SuggestionHandler shows only the reply for the
        // current text.
        Thread baiduThread = new Thread(new SuggestionFetcher(this, query));
        baiduThread.start();
    }

    /**
     * 在WebView中加载指定网址
     *
     * @param url 要加载的网址
     */
    final void loadUrl(String url) {
        // Opens the address in the home view of the current tab, then closes the panel. Callers
        // record history before calling.
        activity.getCurrentTab().getHomeView().openUrl(url);
        hide();
    }

    private void showEngineDialog() {
        AlertDialog changeEngineDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
        View alertDialogView = View.inflate(activity, R.layout.alertdialog_change_searchengine, null);

        // One listener serves all four rows; it holds the dialog so it can dismiss it once the
        // choice is saved.
        EngineChooserListener listener = new EngineChooserListener(this, changeEngineDialog);

        // 为按钮或列表项设置点击监听器
        alertDialogView.findViewById(R.id.rl_changeSearch_baidu).setOnClickListener(listener);
        alertDialogView.findViewById(R.id.rl_changeSearch_sougou).setOnClickListener(listener);
        alertDialogView.findViewById(R.id.rl_changeSearch_bing).setOnClickListener(listener);
        alertDialogView.findViewById(R.id.rl_changeSearch_google).setOnClickListener(listener);

        // The stored index picks which row's check image becomes visible, marking the current
        // choice.
        switch ((int) PrefsStore.getPref(activity, "searchEngine", ENGINE_BAIDU)) {
            case ENGINE_BAIDU:
                alertDialogView.findViewById(R.id.iv_changeSearch_baidu_select).setVisibility(View.VISIBLE);
                break;
            case ENGINE_SOUGOU:
                alertDialogView.findViewById(R.id.iv_changeSearch_sougou_select).setVisibility(View.VISIBLE);
                break;
            case ENGINE_BING:
                alertDialogView.findViewById(R.id.iv_changeSearch_bing_select).setVisibility(View.VISIBLE);
                break;
            case ENGINE_GOOGLE:
                alertDialogView.findViewById(R.id.iv_changeSearch_google_select).setVisibility(View.VISIBLE);
                break;
        }

        changeEngineDialog.setView(alertDialogView);
        changeEngineDialog.setTitle("请选择搜索引擎");
        // Dismissal covers both a row tap and cancelling. Either way the stored choice, changed or
        // not, is applied to searchUrl and to the icon.
        changeEngineDialog.setOnDismissListener(new EngineDismissListener(this));
        changeEngineDialog.show();
    }

    public void showKeyboardHelper() {
        // The row is inflated and wired once; later calls reuse the same view and its listeners.
        if (keyboardHelper == null) {
            keyboardHelper = View.inflate(activity, R.layout.view_keyboard_url_helper, null);

            keyboardHelper.findViewById(R.id.btn_keyboardHelper_www).setOnClickListener(clickListener);
            keyboardHelper.findViewById(R.id.btn_keyboardHelper_splash).setOnClickListener(clickListener);
            keyboardHelper.findViewById(R.id.btn_keyboardHelper_com).setOnClickListener(clickListener);
            keyboardHelper.findViewById(R.id.btn_keyboardHelper_cn).setOnClickListener(clickListener);
            keyboardHelper.findViewById(R.id.btn_keyboardHelper_selectAll).setOnClickListener(clickListener);
            keyboardHelper.findViewById(R.id.btn_keyboardHelper_paste).setOnClickListener(clickListener);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // addView throws IllegalStateException when the view already has a parent, as when the row
        // is shown again before a fade-out has removed it. The catch detaches the row and adds it
        // again.
        try {
            ((ViewGroup) searchView).addView(keyboardHelper, params);
        } catch (IllegalStateException e) {
            ((ViewGroup) searchView).removeView(keyboardHelper);
            ((ViewGroup) searchView).addView(keyboardHelper, params);
        }
        keyboardHelper.bringToFront();
        // setListener(null) clears the hide listener that hideKeyboardHelper may have set, so this
        // fade-in does not end by removing the row.
        keyboardHelper.animate().alpha(1f).setDuration(200).setListener(null).start();
    }

    public void hideKeyboardHelper() {
        if (keyboardHelper != null) {
            // The row stays attached at zero opacity until the fade ends;
            // KeyboardHelperHideListener then removes it.
            keyboardHelper.animate().alpha(0f).setDuration(200).setListener(new KeyboardHelperHideListener(this)).start();
        }
    }

    /**
     * 用于向EditText输入框插入若干特殊字符
     */
    private void insertText(EditText editText, String text) {
        // Any selected text is replaced. For example, "abc" with "b" selected becomes "a.comc"
        // when ".com" is inserted. With no selection, the text goes in at the cursor.
        if (editText.hasSelection()) {
            editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(), "");
        }
        editText.getText().insert(editText.getSelectionStart(), text);
    }

    class SuggestionAdapter extends BaseAdapter {

        private SuggestionAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the panel's current suggestions field on every call, so SuggestionHandler only
            // has to replace the field and notify for new data to show.
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new row is inflated and its children are cached in a
            // ViewHolder tag once, and reused rows take the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_searchhistory, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_searchHistory_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_searchHistory_title);
                holder.selectButton = (ImageButton) convertView.findViewById(R.id.ib_item_searchHistory_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.title.setText(suggestions.get(position));
                // The fill-in button carries the text in its tag, and ActionClickListener reads it
                // back into the input. The button is made non-focusable so the row itself still
                // receives list item clicks.
                holder.selectButton.setTag(suggestions.get(position));
                holder.selectButton.setFocusable(false);
                holder.selectButton.setOnClickListener(clickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Holds the cached child views of one item_searchhistory row; both adapters use it.
     */
    private class ViewHolder {

        ImageView icon;
        TextView title;
        ImageButton selectButton;

    }

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_searchhistory, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_searchHistory_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_searchHistory_title);
                holder.selectButton = (ImageButton) convertView.findViewById(R.id.ib_item_searchHistory_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(history.get(position).getTitle());
            // The tag is the entry's title, so the fill-in button puts the title, not the address,
            // into the input.
            holder.selectButton.setTag(history.get(position).getTitle());
            holder.selectButton.setFocusable(false);
            holder.selectButton.setOnClickListener(clickListener);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every refresh also removes the current footer. Callers that still have history add a
            // new one afterwards: show() does this, a clear does not, so a cleared list has no
            // footer.
            historyList.removeFooterView(historyFooter);
        }

    }

    private class KeyboardHideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the first touch of a gesture hides the keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DensityUtil.hideSoftInput(v, activity);
            }
            return false;
        }

    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_seach_load:
                    // The label's shown text picks the action: exactly "取消" closes the panel, and
                    // any other text records and opens pendingUrl.
                    if (actionText.getText().toString().equals("取消")) {
                        hide();
                    } else {
                        // Incognito skips the history record but still loads the page. The stored
                        // title is the raw typed text.
                        if (!(boolean) PrefsStore.getPref(activity, "isIncognito", false)) {
                            String title = urlInput.getText().toString();
                            long time = System.currentTimeMillis();
                            historyStore.addSearchHistory(title, pendingUrl, time);
                        }
                        loadUrl(pendingUrl);
                    }
                    break;

                case R.id.ib_search_clear: // 清除按钮，清除输入框内容
                    urlInput.setText("");
                    break;

                case R.id.ib_search_changeSearch: // 更换搜索引擎按钮，显示可用搜索引擎列表
                    showEngineDialog();
                    break;

                case R.id.ib_item_searchHistory_select: // 联想项填入按钮，将选中项填入地址栏
                    // The adapters set this tag to the row's text. setText runs UrlTextWatcher, so
                    // pendingUrl and the suggestions follow the new text, and the cursor then
                    // moves to the end.
                    String suggestedText = (String) v.getTag();
                    urlInput.setText(suggestedText);
                    urlInput.setSelection(urlInput.length());
                    break;

                case R.id.btn_keyboardHelper_www:
                    insertText(urlInput, activity.getString(R.string.view_keyboardHelper_www));
                    break;

                case R.id.btn_keyboardHelper_splash:
                    insertText(urlInput, activity.getString(R.string.view_keyboardHelper_splash));
                    break;

                case R.id.btn_keyboardHelper_com:
                    insertText(urlInput, activity.getString(R.string.view_keyboardHelper_com));
                    break;

                case R.id.btn_keyboardHelper_cn:
                    insertText(urlInput, activity.getString(R.string.view_keyboardHelper_cn));
                    break;

                case R.id.btn_keyboardHelper_selectAll:
                    // Selects the whole text and makes later focus gains select all as well.
                    urlInput.setSelectAllOnFocus(true);
                    urlInput.setSelection(0, urlInput.getText().length());
                    break;

                case R.id.btn_keyboardHelper_paste:
                    String clipText = DensityUtil.getClipboardText(activity);
                    // Empty or missing clipboard text inserts nothing; otherwise the cursor ends
                    // up after the whole text.
                    if (!TextUtils.isEmpty(clipText)) {
                        insertText(urlInput, clipText);
                        urlInput.setSelection(urlInput.getText().length());
                    }
                    break;
            }
        }

    }

    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // ListView places the footer after the data rows, so position equal to getCount() is
            // the footer. With 3 entries, positions 0 to 2 are entries and 3 is the footer.
            if (historyAdapter.getCount() == position) {
                // 清除历史记录
                Toast.makeText(activity, R.string.fragment_search_toast_clearHistory, Toast.LENGTH_SHORT).show();
                // The list is replaced before notifying, so the adapter shows no rows;
                // notifyDataSetChanged also removes the footer.
                history = new ArrayList<>();
                historyStore.clearSearchHistory();
                historyAdapter.notifyDataSetChanged();
            } else {
                // 点击历史记录项，直接加载相应页面
                String url = history.get(position).getUrl();
                // Reopening an entry records it again with the current time.
                if (!(boolean) PrefsStore.getPref(activity, "isIncognito", false)) {
                    String title = history.get(position).getTitle();
                    long time = System.currentTimeMillis();
                    historyStore.addSearchHistory(title, url, time);
                }
                loadUrl(url);
            }

        }

    }

    private class SuggestionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 点击联想记录项，直接加载相应页面
            String suggestion = suggestions.get(position);
            String url;
            if (DensityUtil.isUrl(suggestion)) {
                if (DensityUtil.hasScheme(suggestion)) {
                    url = suggestion;
                } else {
                    url = "http://" + suggestion;
                }
            } else {
                url = searchUrlFor(suggestion);
            }
            if (!(boolean) PrefsStore.getPref(activity, "isIncognito", false)) {
                long time = System.currentTimeMillis();
                // The suggestion text itself is stored as the title.
                historyStore.addSearchHistory(suggestion, url, time);
            }
            loadUrl(url);

        }

    }

    private class UrlTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text brings back the history list and the cancel label; any text shows the
            // suggestion list instead.
            if (s.length() == 0) {
                actionText.setText(R.string.fragment_search_cancel);
                actionText.setTextColor(0xFF007AFF);
                historyList.setVisibility(View.VISIBLE);
                suggestionList.setVisibility(View.GONE);
            } else {
                actionText.setText(R.string.fragment_search_enter);
                historyList.setVisibility(View.GONE);
                suggestionList.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            // 更新输入框旁边按钮的文字与颜色
            if (urlInput.length() < 1) {
                // INVISIBLE hides the clear button but keeps its space, so the layout does not
                // shift as text comes and goes.
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            // Empty text leaves pendingUrl as it was; the done key and the label check for that
            // case before using it.
            if (s.toString().length() != 0) {
                if (DensityUtil.isUrl(s.toString())) {
                    actionText.setText(R.string.fragment_search_enter);
                    actionText.setTextColor(0xFF4497E9);
                    if (DensityUtil.hasScheme(s.toString())) {
                        // 不用处理
                        pendingUrl = s.toString();
                    } else {
                        // 补上http头部
                        pendingUrl = "http://" + s.toString();
                    }
                } else {
                    actionText.setText(R.string.fragment_search_search);
                    actionText.setTextColor(0xFF4497E9);
                    pendingUrl = searchUrlFor(s.toString());
                }
            }

            // 抓取联想搜索记录
            fetchSuggestions(s.toString());

        }

    }

}
