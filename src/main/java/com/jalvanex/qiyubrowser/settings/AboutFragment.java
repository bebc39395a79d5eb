/*
 * Shows the about page of the settings screen: a title bar tinted with the main activity's bar
 * color, the app version name, and a clause entry that opens ClauseFragment. onActivityCreated
 * stores the hosting SettingsActivity before initViews runs, because every listener uses it for
 * the fragment manager. The return button and the back key both pop the fragment back stack.
 */
package com.jalvanex.qiyubrowser.settings;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.util.DensityUtil;

/**
 * 关于
 */
public class AboutFragment extends Fragment {

    private View aboutView;
    private SettingsActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root takes no layout parameters from the
        // container.
        aboutView = inflater.inflate(R.layout.fragment_about, null);
        return aboutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a SettingsActivity; it must be assigned before
        // initViews, which reads the window and fragment manager from it.
        activity = (SettingsActivity) getActivity();
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, otherwise key events never reach the
        // listener set below and the back key is not caught here.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
    }

    private void initViews() {
        ClickListener clickListener = new ClickListener();
        LinearLayout titleBar;
        TextView tv_settings_versionName;
        TextView tv_settings_clause;
        TextView tv_title;
        ImageButton ib_return;

        titleBar = (LinearLayout) aboutView.findViewById(R.id.titleBar_about);
        tv_settings_versionName = (TextView) aboutView.findViewById(R.id.tv_fragment_about_versionName);
        tv_settings_clause = (TextView) aboutView.findViewById(R.id.tv_fragment_about_clause);
        tv_title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ib_return = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);

        tv_title.setText(R.string.titleBar_about);
        ib_return.setOnClickListener(clickListener);

        // Reads the color from the static MainActivity instance, so that activity must already
        // exist; the status and navigation bars get the same color only on API 21 and above, where
        // those window setters exist.
        int color = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }

        tv_settings_versionName.setText(DensityUtil.getVersionName(activity));
        tv_settings_clause.setOnClickListener(clickListener);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_return_titleBar:
                    activity.getSupportFragmentManager().popBackStack();
                    break;

                case R.id.tv_fragment_about_clause:
                    ClauseFragment clauseFragment = new ClauseFragment();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // Hides this page instead of removing it, and the back-stack entry lets a
                    // later pop remove ClauseFragment and show this page again.
                    transaction.hide(AboutFragment.this);
                    transaction.add(R.id.fl_settings_content, clauseFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    break;
            }
        }
    }

    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Acts only on the key release, so one back press pops one entry; the press itself and
            // other keys return false and pass on.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                activity.getSupportFragmentManager().popBackStack();
                handled = true;
            }
            return handled;
        }
    }
}
