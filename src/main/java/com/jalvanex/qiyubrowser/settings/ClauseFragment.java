/*
 * Shows the clause page inside a WebView under a tinted title bar in the settings screen.
 * initViews creates the WebView in code, adds it to a FrameLayout and loads a fixed address;
 * onDestroy detaches and destroys it. The return button and the back key both pop the fragment
 * back stack.
 */
package com.jalvanex.qiyubrowser.settings;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;

/**
 * 条款
 */
public class ClauseFragment extends Fragment {

    /**
     * Fixed page address, loaded each time initViews runs.
     */
    private static final String CLAUSE_URL = "http://www.vendor.example/agreement/clause.htm";
    private View clauseView;
    private FrameLayout webContainer;
    private LinearLayout titleBar;
    private SettingsActivity activity;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clauseView = inflater.inflate(R.layout.fragment_clause, null);
        return clauseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        activity = (SettingsActivity) getActivity();
        // Unlike AboutFragment, the superclass call comes before initViews here, but activity is
        // still assigned first because initViews needs its window.
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
    }

    @Override
    public void onDestroy() {
        // Relies on initViews having set webContainer and webView; the view is detached from its
        // container and stopped before destroy, and the field is cleared so the destroyed instance
        // is not kept.
        webContainer.removeAllViews();
        webView.stopLoading();
        webView.clearHistory();
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private void initViews() {
        TextView tv_title;
        ImageButton ib_return;
        titleBar = (LinearLayout) clauseView.findViewById(R.id.titleBar_clause);
        webContainer = (FrameLayout) clauseView.findViewById(R.id.fl_clause_webview);
        tv_title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ib_return = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
        tv_title.setText(R.string.titleBar_clause);
        ib_return.setOnClickListener(new ClickListener());

        int color = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }

        // Built with the activity as its context and added in code, which is the part onDestroy
        // later undoes.
        webView = new WebView(activity);
        webContainer.addView(webView);
        webView.loadUrl(CLAUSE_URL);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_return_titleBar:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }

    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // Popping on the key release removes the back-stack entry that AboutFragment adds
                // when it opens this page, and shows the hidden about page again.
                activity.getSupportFragmentManager().popBackStack();
                handled = true;
            }
            return handled;
        }
    }
}
