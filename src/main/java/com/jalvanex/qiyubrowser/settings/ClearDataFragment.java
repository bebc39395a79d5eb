/*
 * Offers four actions in the settings screen: clear the WebView cache, clear stored browsing and
 * search history, clear cookies, or all three. Each row click runs the matching private method on
 * the main thread and then shows a short toast. As in the other settings pages, activity is set in
 * onActivityCreated before initViews, the title bar takes the main activity's bar color, and the
 * return button and back key pop the back stack.
 */
package com.jalvanex.qiyubrowser.settings;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;

/**
 * 清除数据
 */
public class ClearDataFragment extends Fragment {

    private View clearDataView;
    private SettingsActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearDataView = inflater.inflate(R.layout.fragment_clear_data, null);
        return clearDataView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        activity = (SettingsActivity) getActivity();
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The view takes focus so that the back key reaches this listener.
        getView().setOnKeyListener(new BackKeyListener());
    }

    private void initViews() {
        ClickListener clickListener = new ClickListener();
        LinearLayout titleBar;
        RelativeLayout rl_clearCache;
        RelativeLayout rl_clearHistory;
        RelativeLayout rl_clearCookies;
        RelativeLayout rl_clearAll;
        TextView tv_title;
        ImageButton ib_return;

        titleBar = (LinearLayout) clearDataView.findViewById(R.id.titleBar_clear_data);
        rl_clearCache = (RelativeLayout) clearDataView.findViewById(R.id.rl_settings_clearCache);
        rl_clearHistory = (RelativeLayout) clearDataView.findViewById(R.id.rl_settings_clearHistory);
        rl_clearCookies = (RelativeLayout) clearDataView.findViewById(R.id.rl_settings_clearCookies);
        rl_clearAll = (RelativeLayout) clearDataView.findViewById(R.id.rl_settings_clearAll);
        tv_title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ib_return = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);

        tv_title.setText(R.string.titleBar_clear_data);
        ib_return.setOnClickListener(clickListener);

        int color = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }

        // One listener serves all four rows and the return button, and onClick tells them apart by
        // view id.
        rl_clearCache.setOnClickListener(clickListener);
        rl_clearHistory.setOnClickListener(clickListener);
        rl_clearCookies.setOnClickListener(clickListener);
        rl_clearAll.setOnClickListener(clickListener);
    }

    private void clearCache() {
        // The WebView cache is shared across the app, so a temporary view is enough to clear it;
        // true also removes disk files, and the view is destroyed right after.
        SwipeWebView swipeWebView = new SwipeWebView(MainActivity.instance);
        swipeWebView.clearCache(true);
        swipeWebView.destroy();
    }

    private void clearHistory() {
        // History and search history are cleared through two separate BookmarkHistoryDao
        // instances, one call on each, both built on the settings activity.
        BookmarkHistoryDao dao = new BookmarkHistoryDao(activity);
        dao.clearHistory();
        BookmarkHistoryDao dao1 = new BookmarkHistoryDao(activity);
        dao1.clearSearchHistory();
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, removeAllCookies runs asynchronously and takes a null callback, so no
        // completion is reported; older versions need CookieSyncManager created before
        // removeAllCookie is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(activity);
            cookieManager.removeAllCookie();
        }
    }

    private void clearAll() {
        // Runs cache, history, then cookies in sequence; none returns a result, so the all-cleared
        // toast follows once the three calls return.
        clearCache();
        clearHistory();
        clearCookies();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_return_titleBar:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
                case R.id.rl_settings_clearAll:
                    clearAll();
                    Toast.makeText(activity, R.string.fragment_settings_clearAllSuccess, Toast.LENGTH_SHORT).show();
                    break;

                case R.id.rl_settings_clearCache:
                    clearCache();
                    Toast.makeText(activity, R.string.fragment_settings_toast_clearCacheSuccess, Toast.LENGTH_SHORT).show();
                    break;

                case R.id.rl_settings_clearCookies:
                    clearCookies();
                    // The toast shows as soon as the call returns; on API 21 and above cookie
                    // removal may still be in progress at that point.
                    Toast.makeText(activity, R.string.fragment_settings_clearCookiesSuccess, Toast.LENGTH_SHORT).show();
                    break;

                case R.id.rl_settings_clearHistory:
                    clearHistory();
                    Toast.makeText(activity, R.string.fragment_settings_clearHistorySuccess, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // Consumes only the key release of back; the down event returns false.
                activity.getSupportFragmentManager().popBackStack();
                handled = true;
            }
            return handled;
        }
    }
}
