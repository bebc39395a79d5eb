/*
 * Builds and runs the browser's settings screen. onCreateView inflates the layout.
 * onActivityCreated then casts the host to SettingsActivity and calls initViews, which looks up
 * every row and switch, loads their saved values from PrefsStore and attaches one shared
 * ClickListener and one shared SwitchListener. Tapping a row either flips its switch, whose change
 * SwitchListener then saves, or opens a dialog or a child fragment. onResume checks which app the
 * system resolves web links to, and keeps the default-browser switch and its set or clear flow in
 * step with that.
 */
package com.jalvanex.qiyubrowser.settings;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.UpdateChecker;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsFragment extends Fragment {

    private static final int FONT_SIZE_UNUSED_0 = 0;
    private static final int FONT_SIZE_UNUSED_1 = 1;
    /**
     * Preview sizes for slider positions 0 to 5, chosen in getFontSizeValue;
     * TextView.setTextSize(float) reads them as sp.
     */
    private static final float FONT_SIZE_TINY = 10;
    private static final float FONT_SIZE_SMALL = 14;
    private static final float FONT_SIZE_NORMAL = 18;
    private static final float FONT_SIZE_LARGE = 22;
    private static final float FONT_SIZE_LARGER = 26;
    private static final float FONT_SIZE_HUGE = 30;
    /**
     * Used as a probe: resolving an ACTION_VIEW intent for this address shows which app the system
     * opens web links with, so both default-browser helpers build their intent from it.
     */
    public static final String HOME_URL = "http://home.browser.example/wap/";
    /**
     * Values stored under the userAgent preference. They equal the item indexes in
     * showUserAgentDialog, so the saved int is also the dialog's checked position.
     */
    private final static int UA_DEFAULT = 0;
    private final static int UA_IPHONE = 1;
    private final static int UA_IPAD = 2;
    private final static int UA_PC = 3;
    LinearLayout titleBar;
    ScrollView scrollView;
    /**
     * Package-private because AnimHandler animates this row directly. It and the switch below are
     * assigned in initViews, so anything that touches them must run after onActivityCreated.
     */
    RelativeLayout defaultBrowserRow;
    Switch defaultBrowserSwitch;
    /**
     * True while a bar color animation runs; ColorAnimatorListener sets it at the start and clears
     * it at the end.
     */
    boolean animating;
    SettingsActivity settingsActivity;
    /**
     * AnimHandler uses the no-argument Handler constructor, so it binds to the Looper of the
     * thread that constructs this fragment. A message with what 0 makes it pulse
     * defaultBrowserRow.
     */
    Handler handler = new AnimHandler(this);
    /**
     * Makes the setDefault scroll happen once per fragment instance, because onResume runs again
     * every time the screen comes back to the front.
     */
    private boolean defaultBrowserHandled;
    boolean userAgentChosen;
    private View rootView;
    private CircleImageView avatarView;
    private Switch adblockSwitch;
    private Switch startAppSwitch;
    private Switch disableJsSwitch;
    private Switch colorfulModeSwitch;
    private Switch gestureSwitch;
    private Switch restoreStateSwitch;
    private Switch immersiveSwitch;
    private Switch pushSwitch;
    private Switch showHotSwitch;
    TextView uaText;
    TextView multiWindowText;
    /**
     * Static, so one value is shared by every instance. onResume reads and resets it; while it is
     * set, the next resume shows a failure toast if the default-browser switch is still off.
     */
    public static boolean defaultBrowserPending;
    /**
     * While true, each onResume checks whether the old default has been cleared. If one is still
     * set, it shows a retry toast; if none is set, it moves on to the set-default dialog. Nothing
     * in this class resets it.
     */
    boolean clearDefaultRequested;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. rootView is kept because initViews finds every child
        // through it.
        rootView = inflater.inflate(R.layout.fragment_settings, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // settingsActivity must be set before initViews, which uses it for preferences, window
        // colors and dialogs. The cast throws ClassCastException if the host is any other
        // activity.
        settingsActivity = (SettingsActivity) getActivity();
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, because the default can change in system settings while this
        // screen is hidden. The switch shows on only when a default exists and its package equals
        // this app's package name. No change listener is attached to this switch, so these calls
        // change only what is displayed.
        if (hasDefaultBrowser(settingsActivity)) {
            if (getDefaultBrowserPackage(settingsActivity).equals("com.jalvanex.qiyubrowser")) {
                defaultBrowserSwitch.setChecked(true);
            } else {
                defaultBrowserSwitch.setChecked(false);
            }
        } else {
            defaultBrowserSwitch.setChecked(false);
        }

        // Second step of the clear-then-set flow. If a default is still present, clearing failed
        // and the user gets a retry toast; if none is present, the set-default dialog can be
        // offered now.
        if (clearDefaultRequested) {
            if (hasDefaultBrowser(settingsActivity)) {
                Toast.makeText(settingsActivity, "默认设置尚未完全清除，请再次尝试", Toast.LENGTH_SHORT).show();
            } else {
                showDefaultBrowserDialog();
            }
        }

        // Checked after the sync above, so isChecked reflects the resolved default. Example: the
        // flag was set and the resolver now names another package, so the switch is unchecked and
        // the failure toast appears. The flag is cleared either way.
        if (defaultBrowserPending) {
            defaultBrowserPending = false;
            if (!defaultBrowserSwitch.isChecked()) {
                Toast.makeText(settingsActivity.getApplicationContext(), "设置默认浏览器失败!", Toast.LENGTH_SHORT).show();
            }
        }

        // When the host activity was started with the boolean extra setDefault, ScrollToBottomTask
        // runs once. It is posted to the ScrollView's queue instead of running inline, so it
        // executes after this resume pass returns.
        if (settingsActivity.getIntent().getBooleanExtra("setDefault", false) && !defaultBrowserHandled) {
            defaultBrowserHandled = true;
            scrollView.post(new ScrollToBottomTask(this));
        }
    }

    /**
     * Each preference switch first gets its saved value through setCheckedImmediately and only
     * then gets its listener, so loading does not write the same values back through
     * SwitchListener. One ClickListener and one SwitchListener serve all rows and switches,
     * branching on view id.
     */
    private void initViews() {
        ClickListener clickListener = new ClickListener();
        SwitchListener switchListener = new SwitchListener();

        titleBar = (LinearLayout) rootView.findViewById(R.id.titleBar_settings);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_settings);
        RelativeLayout fontSize = (RelativeLayout) rootView.findViewById(R.id.rl_settings_fontSize);
        RelativeLayout adblock = (RelativeLayout) rootView.findViewById(R.id.rl_settings_adblock);
        adblockSwitch = (Switch) rootView.findViewById(R.id.cb_settings_adblock);
        RelativeLayout startApp = (RelativeLayout) rootView.findViewById(R.id.rl_settings_startApp);
        startAppSwitch = (Switch) rootView.findViewById(R.id.cb_settings_startApp);
        RelativeLayout disableJs = (RelativeLayout) rootView.findViewById(R.id.rl_settings_disableJS);
        disableJsSwitch = (Switch) rootView.findViewById(R.id.cb_settings_disableJS);
        RelativeLayout colorfulMode = (RelativeLayout) rootView.findViewById(R.id.rl_settings_colorfulMode);
        colorfulModeSwitch = (Switch) rootView.findViewById(R.id.cb_settings_colorfulMode);
        RelativeLayout userAgent = (RelativeLayout) rootView.findViewById(R.id.rl_settings_userAgent);
        uaText = (TextView) rootView.findViewById(R.id.tv_settings_currentUA);
        RelativeLayout multiWindowStyle = (RelativeLayout) rootView.findViewById(R.id.rl_settings_multiWindowStyle);
        multiWindowText = (TextView) rootView.findViewById(R.id.tv_settings_currentMultiWindowStyle);
        RelativeLayout gesture = (RelativeLayout) rootView.findViewById(R.id.rl_settings_gesture);
        gestureSwitch = (Switch) rootView.findViewById(R.id.cb_settings_gesture);
        RelativeLayout immersive = (RelativeLayout) rootView.findViewById(R.id.rl_settings_immersive);
        immersiveSwitch = (Switch) rootView.findViewById(R.id.cb_settings_immersive);
        RelativeLayout restoreState = (RelativeLayout) rootView.findViewById(R.id.rl_settings_restoreState);
        restoreStateSwitch = (Switch) rootView.findViewById(R.id.cb_settings_restoreState);
        RelativeLayout showHot = (RelativeLayout) rootView.findViewById(R.id.rl_settings_showHot);
        showHotSwitch = (Switch) rootView.findViewById(R.id.cb_settings_showHot);
        RelativeLayout push = (RelativeLayout) rootView.findViewById(R.id.rl_settings_push);
        pushSwitch = (Switch) rootView.findViewById(R.id.cb_settings_push);
        RelativeLayout clearData = (RelativeLayout) rootView.findViewById(R.id.rl_settings_clearData);
        defaultBrowserRow = (RelativeLayout) rootView.findViewById(R.id.rl_settings_defaultBrowser);
        defaultBrowserSwitch = (Switch) rootView.findViewById(R.id.cb_settings_defaultBrowser);
        RelativeLayout feedback = (RelativeLayout) rootView.findViewById(R.id.rl_settings_feedback);
        RelativeLayout checkUpgrade = (RelativeLayout) rootView.findViewById(R.id.rl_settings_checkUpgrade);
        TextView versionName = (TextView) rootView.findViewById(R.id.tv_settings_versionName);
        RelativeLayout about = (RelativeLayout) rootView.findViewById(R.id.rl_settings_about);


        TextView title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ImageButton back = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
        title.setText(R.string.titleBar_moreSettings);
        back.setOnClickListener(clickListener);

        // The title bar takes the main screen's bar color from the static MainActivity.instance,
        // which must already exist. Status and navigation bar colors can only be set from API 21
        // (Lollipop).
        int barColor = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(barColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsActivity.getWindow().setStatusBarColor(barColor);
            settingsActivity.getWindow().setNavigationBarColor(barColor);
        }

        adblockSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "adblock", true));
        adblockSwitch.setOnCheckedChangeListener(switchListener);
        startAppSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "startApp", true));
        startAppSwitch.setOnCheckedChangeListener(switchListener);
        disableJsSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "disableJS", false));
        disableJsSwitch.setOnCheckedChangeListener(switchListener);
        colorfulModeSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "colorfulMode", true));
        colorfulModeSwitch.setOnCheckedChangeListener(switchListener);
        gestureSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "gesture", true));
        gestureSwitch.setOnCheckedChangeListener(switchListener);
        restoreStateSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "restoreState", true));
        restoreStateSwitch.setOnCheckedChangeListener(switchListener);
        showHotSwitch.setCheckedImmediately((boolean) PrefsStore.getPref(settingsActivity, "showHot", true));
        showHotSwitch.setOnCheckedChangeListener(switchListener);
        // Push state comes from JPush's own stopped flag, not from PrefsStore. SwitchListener
        // changes it through JPush, so nothing about push is stored here.
        pushSwitch.setCheckedImmediately(!JPushInterface.isPushStopped(settingsActivity));
        pushSwitch.setOnCheckedChangeListener(switchListener);

        // Immersive mode is offered only from API 19 (KitKat). Below that, the switch is forced
        // off with no listener, and the row gets no click listener, a recolored label and a
        // cleared background, so it cannot be changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immersiveSwitch.setChecked((boolean) PrefsStore.getPref(settingsActivity, "immersiveMode", true));
            immersiveSwitch.setOnCheckedChangeListener(switchListener);
        } else {
            immersiveSwitch.setChecked(false);
        }

        fontSize.setOnClickListener(clickListener);
        adblock.setOnClickListener(clickListener);
        startApp.setOnClickListener(clickListener);
        disableJs.setOnClickListener(clickListener);
        colorfulMode.setOnClickListener(clickListener);
        userAgent.setOnClickListener(clickListener);
        multiWindowStyle.setOnClickListener(clickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immersive.setOnClickListener(clickListener);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_settings_immersive)).setTextColor(0xFFEFEFF0);
            immersive.setBackgroundColor(Color.TRANSPARENT);
        }
        gesture.setOnClickListener(clickListener);
        restoreState.setOnClickListener(clickListener);
        showHot.setOnClickListener(clickListener);
        push.setOnClickListener(clickListener);
        clearData.setOnClickListener(clickListener);
        defaultBrowserRow.setOnClickListener(clickListener);
        feedback.setOnClickListener(clickListener);
        checkUpgrade.setOnClickListener(clickListener);
        about.setOnClickListener(clickListener);

        versionName.setText("V" + DensityUtil.getVersionName(settingsActivity));
        // getPref returns the stored object, so the cast unboxes it. A value outside 0 to 3
        // matches no case and leaves the layout's text; for example, a stored 2 shows the iPad
        // label.
        switch ((int) PrefsStore.getPref(settingsActivity, "userAgent", 0)) {
            case UA_DEFAULT:
                uaText.setText(R.string.fragment_settings_ua_default);
                break;
            case UA_IPHONE:
                uaText.setText(R.string.fragment_settings_ua_iphone);
                break;
            case UA_IPAD:
                uaText.setText(R.string.fragment_settings_ua_ipad);
                break;
            case UA_PC:
                uaText.setText(R.string.fragment_settings_ua_pc);
                break;
        }
        // Style 0 is the thumbnail view and 1 the list view, matching the item order in
        // showMultiWindowDialog. Any other value leaves the layout text unchanged.
        switch ((int) PrefsStore.getPref(settingsActivity, "multiWindowStyle", 0)) {
            case 0:
                multiWindowText.setText(R.string.fragment_settings_multiWindow_thumbnail);
                break;
            case 1:
                multiWindowText.setText(R.string.fragment_settings_multiWindow_list);
                break;
        }
    }

    /**
     * The preview line is added under the slider inside the inflated layout, and FontSizeListener
     * resizes it as the slider moves. The slider starts at the saved textFontSize index, which
     * defaults to 2 (18 in getFontSizeValue). The OK listener is handed the slider so it can read
     * the final position.
     */
    private void showFontSizeDialog() {
        AlertDialog.Builder seekBarDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle);
        LinearLayout textSizeLayout = (LinearLayout) settingsActivity.getLayoutInflater().inflate(R.layout.seekbar_settings_fontsize, null);
        Slider textSizeSeekBar = (Slider) textSizeLayout.findViewById(R.id.text_size_seekbar);
        TextView previewText = new TextView(settingsActivity);
        previewText.setText(R.string.app_name);
        previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        previewText.setGravity(Gravity.CENTER_HORIZONTAL);
        textSizeLayout.addView(previewText);
        textSizeSeekBar.setOnPositionChangeListener(new FontSizeListener(previewText));
        textSizeSeekBar.setValue(
                (int) PrefsStore.getPref(settingsActivity, "textFontSize", 2),
                false);

        seekBarDialog.setView(textSizeLayout);
        seekBarDialog.setTitle(getString(R.string.dialog_title_textFontSize));
        seekBarDialog.setPositiveButton(android.R.string.ok, new FontSizeClickListener(this, textSizeSeekBar));
        seekBarDialog.show();
    }

    /**
     * Maps a slider index to a preview size. Example: 3 returns FONT_SIZE_LARGE, which is 22. Any
     * index outside 0 to 5 falls back to 18, the same size as index 2.
     */
    private float getFontSizeValue(int fontSize) {
        float result;
        switch (fontSize) {
            case 0:
                result = FONT_SIZE_TINY;
                break;
            case 1:
                result = FONT_SIZE_SMALL;
                break;
            case 2:
                result = FONT_SIZE_NORMAL;
                break;
            case 3:
                result = FONT_SIZE_LARGE;
                break;
            case 4:
                result = FONT_SIZE_LARGER;
                break;
            case 5:
                result = FONT_SIZE_HUGE;
                break;
            default:
                result = FONT_SIZE_NORMAL;
        }
        return result;
    }

    /**
     * Asks PackageManager which activity would open HOME_URL without showing a chooser. With
     * MATCH_DEFAULT_ONLY, when no default is set the answer is the system resolver, whose package
     * is checked below.
     */
    public static boolean hasDefaultBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(HOME_URL));
        PackageManager packageManager = context.getPackageManager();
        String currentDefaultBrowser = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        // "android" is the system chooser, meaning no default is set
        return !(currentDefaultBrowser == null) && !"android".equals(currentDefaultBrowser);
    }

    /**
     * Same lookup as hasDefaultBrowser, but it returns the package itself, which is the resolver's
     * package when no default is set; that is why onResume calls hasDefaultBrowser first. The
     * action string equals Intent.ACTION_VIEW.
     */
    public static String getDefaultBrowserPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(HOME_URL));
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * If another app is already the default, it has to be cleared before this app can be chosen.
     * In that case the first dialog passes that app's package to AppDetailsClickListener.
     * Otherwise the second dialog's DefaultBrowserSetupListener starts the setup. Both dialogs
     * close on a touch outside them.
     */
    private void showDefaultBrowserDialog() {
        if (hasDefaultBrowser(settingsActivity)) {
            final String packageName = getDefaultBrowserPackage(settingsActivity);
            AlertDialog defaultBrowserDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle)
                    .setTitle("清除默认设置")
                    .setMessage("请首先清除当前默认设置\n点击\"确定\"将前往\"应用详情\"界面")
                    .setPositiveButton(R.string.dialog_posi_confirm, new AppDetailsClickListener(this, packageName))
                    .create();
            defaultBrowserDialog.setCanceledOnTouchOutside(true);
            defaultBrowserDialog.show();
        } else {
            AlertDialog defaultBrowserDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle)
                    .setTitle("设置默认浏览器")
                    .setMessage("请在弹出的窗口选择\"旗鱼浏览器\"并点击\"始终\"按钮或勾选\"下次不再询问\"。")
                    .setPositiveButton(R.string.dialog_posi_confirm, new DefaultBrowserSetupListener(this))
                    .create();
            defaultBrowserDialog.setCanceledOnTouchOutside(true);
            defaultBrowserDialog.show();
        }
    }

    /**
     * The saved userAgent value is the item checked at first, so the item order must match
     * UA_DEFAULT through UA_PC. The dismiss listener receives the value from before the dialog
     * opened.
     */
    private void showUserAgentDialog() {
        int ua = (int) PrefsStore.getPref(settingsActivity, "userAgent", 0);
        String[] items = {"默认", "iPhone", "iPad", "桌面"};
        AlertDialog userAgentDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle)
                .setTitle("切换UA")
                .setSingleChoiceItems(items, ua, new UserAgentChoiceListener(this, items))
                .create();
        userAgentDialog.setOnDismissListener(new UserAgentDismissListener(this, ua));
        userAgentDialog.setCanceledOnTouchOutside(true);
        userAgentDialog.show();
    }

    /**
     * Follows the user-agent dialog's pattern: the saved multiWindowStyle is the checked index,
     * and the item order must match the 0 and 1 cases in initViews.
     */
    private void showMultiWindowDialog() {
        int style = (int) PrefsStore.getPref(settingsActivity, "multiWindowStyle", 0);
        String[] items = {"缩略图式", "列表式"};
        AlertDialog multiWindowDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle)
                .setTitle("多窗口视图")
                .setSingleChoiceItems(items, style, new MultiWindowStyleClickListener(this, items))
                .create();
        multiWindowDialog.setCanceledOnTouchOutside(true);
        multiWindowDialog.show();
    }

    /**
     * Starts from the title bar's current color, which needs its background to be a ColorDrawable
     * as setBackgroundColor leaves it, and animates to targetColor over 200 ms. Nothing happens
     * when the colors already match, so the animating flag is left alone.
     */
    private void animateStatusBarColor(int targetColor) {
        int originalColor = ((ColorDrawable) titleBar.getBackground()).getColor();
        if (originalColor != targetColor) {
            ValueAnimator colorAnimator = ValueAnimator.ofInt(originalColor, targetColor);
            // ArgbEvaluator interpolates alpha, red, green and blue separately. Without it, ofInt
            // would interpolate the packed integer, and carries between channels would produce
            // unrelated colors.
            colorAnimator.setEvaluator(new ArgbEvaluator());
            Window window = settingsActivity.getWindow();
            // StatusBarColorListener receives the window so it can apply each frame's color there.
            colorAnimator.addUpdateListener(new StatusBarColorListener(this, window));
            colorAnimator.addListener(new ColorAnimatorListener(this));
            colorAnimator.setDuration(200);
            colorAnimator.start();
        }
    }

    /**
     * Sets the string on every open page at once: each tab from MainActivity's tab manager, then
     * each page by index. Only pages that are SwipeWebView instances are changed; other page types
     * are left alone.
     */
    void applyUserAgent(String ua) {
        List<BrowserWindow> windows = MainActivity.instance.getTabManager().getTabs();
        for (BrowserWindow window : windows) {
            for (int i = 0; i < window.getPageCount(); i++) {
                if (window.getPage(i) instanceof SwipeWebView) {
                    ((SwipeWebView) window.getPage(i)).getSettings().setUserAgentString(ua);
                }
            }
        }
    }

    /**
     * newValue is the slider's integer step; getFontSizeValue turns it into a text size for the
     * preview only.
     */
    private class FontSizeListener implements Slider.OnPositionChangeListener {

        private final TextView label;

        public FontSizeListener(TextView tv) {
            label = tv;
        }

        @Override
        public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            label.setTextSize(getFontSizeValue(newValue));
        }
    }

    /**
     * Rows that have a switch just flip it. The Switch then fires SwitchListener, so row taps and
     * direct switch taps save through the same path. Child screens are added into
     * fl_settings_content while this fragment is hidden, and their back stack entry shows it again
     * on Back.
     */
    class ClickListener implements View.OnClickListener {
        /**
         * DefaultBrowserResetClickListener is constructed with this ClickListener, not with the
         * fragment, and reaches the fragment through this field.
         */
        final SettingsFragment settingsFragment = SettingsFragment.this;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_settings_fontSize:
                    showFontSizeDialog();
                    break;
                case R.id.rl_settings_adblock:
                    adblockSwitch.setChecked(!adblockSwitch.isChecked());
                    break;
                case R.id.rl_settings_startApp:
                    startAppSwitch.setChecked(!startAppSwitch.isChecked());
                    break;
                case R.id.rl_settings_disableJS:
                    disableJsSwitch.setChecked(!disableJsSwitch.isChecked());
                    break;
                case R.id.rl_settings_colorfulMode:
                    colorfulModeSwitch.setChecked(!colorfulModeSwitch.isChecked());
                    break;
                case R.id.rl_settings_userAgent:
                    showUserAgentDialog();
                    break;
                case R.id.rl_settings_immersive:
                    immersiveSwitch.setChecked(!immersiveSwitch.isChecked());
                    break;
                case R.id.rl_settings_multiWindowStyle:
                    showMultiWindowDialog();
                    break;
                case R.id.rl_settings_gesture:
                    gestureSwitch.setChecked(!gestureSwitch.isChecked());
                    break;
                case R.id.rl_settings_restoreState:
                    restoreStateSwitch.setChecked(!restoreStateSwitch.isChecked());
                    break;
                case R.id.rl_settings_showHot:
                    showHotSwitch.setChecked(!showHotSwitch.isChecked());
                    break;
                case R.id.rl_settings_push:
                    pushSwitch.setChecked(!pushSwitch.isChecked());
                    break;
                case R.id.rl_settings_clearData:
                    ClearDataFragment clearDataFragment = new ClearDataFragment();
                    FragmentTransaction tx1 = settingsActivity.getSupportFragmentManager().beginTransaction();
                    tx1.hide(SettingsFragment.this);
                    tx1.add(R.id.fl_settings_content, clearDataFragment)
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                    break;
                case R.id.rl_settings_defaultBrowser:
                    // An unchecked switch starts the set flow. A checked one means this app is
                    // already the default, so the user is asked to confirm removal instead.
                    if (!defaultBrowserSwitch.isChecked()) {
                        showDefaultBrowserDialog();
                    } else {
                        AlertDialog defaultBrowserDialog = new AlertDialog.Builder(settingsActivity, R.style.AppCompatAlertDialogStyle)
                                .setTitle("取消默认")
                                .setMessage("确定取消旗鱼浏览器作为您的默认浏览器吗?")
                                .setPositiveButton(R.string.dialog_posi_confirm, new DefaultBrowserResetClickListener(this))
                                .setNegativeButton(R.string.dialog_nega_cancel, null)
                                .create();
                        defaultBrowserDialog.setCanceledOnTouchOutside(true);
                        defaultBrowserDialog.show();
                    }
                    break;
                case R.id.rl_settings_feedback:
                    FeedbackFragment feedbackFragment = new FeedbackFragment();
                    FragmentTransaction tx2 = settingsActivity.getSupportFragmentManager().beginTransaction();
                    tx2.hide(SettingsFragment.this);
                    tx2.add(R.id.fl_settings_content, feedbackFragment)
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                    break;
                case R.id.rl_settings_checkUpgrade:
                    Toast.makeText(settingsActivity, R.string.fragment_settings_toast_checking, Toast.LENGTH_SHORT).show();
                    UpdateChecker updateChecker = new UpdateChecker(settingsActivity, false);
                    updateChecker.check();
                    break;
                case R.id.rl_settings_about:
                    AboutFragment aboutFragment = new AboutFragment();
                    FragmentTransaction tx3 = settingsActivity.getSupportFragmentManager().beginTransaction();
                    tx3.hide(SettingsFragment.this);
                    tx3.add(R.id.fl_settings_content, aboutFragment)
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                    break;
                // The title bar's back button closes the whole settings activity, not just this
                // fragment.
                case R.id.ib_return_titleBar:
                    settingsActivity.finish();
                    break;
            }
        }
    }

    /**
     * Saves each switch under the same PrefsStore key that initViews reads, so the keys in both
     * places must stay identical. A few switches also pass the change on to the running browser.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(Switch view, boolean checked) {
            switch (view.getId()) {
                case R.id.cb_settings_adblock:
                    PrefsStore.putPref(settingsActivity, "adblock", checked);
                    break;
                case R.id.cb_settings_startApp:
                    PrefsStore.putPref(settingsActivity, "startApp", checked);
                    break;
                case R.id.cb_settings_disableJS:
                    PrefsStore.putPref(settingsActivity, "disableJS", checked);
                    break;
                case R.id.cb_settings_colorfulMode:
                    PrefsStore.putPref(settingsActivity, "colorfulMode", checked);
                    // Turning colorful mode off re-applies the toolbar manager's current color
                    // through updateColor, so the bars refresh without waiting for the next color
                    // change.
                    if (!checked) {
                        MainActivity.instance.getToolbarColorManager().updateColor(MainActivity.instance.getToolbarColorManager().getCurrentColor());
                    }
                    break;
                case R.id.cb_settings_immersive:
                    PrefsStore.putPref(settingsActivity, "immersiveMode", checked);
                    // The tint managers exist only where the app tints the status bar itself.
                    if (checked) {
                        if (MainActivity.instance.getStatusBarTint() != null)
                            MainActivity.instance.getStatusBarTint().setStatusBarTintColor(Color.parseColor("#B1B1B1"));
                        if (settingsActivity.getStatusBarTint() != null)
                            settingsActivity.getStatusBarTint().setStatusBarTintColor(Color.parseColor("#B1B1B1"));
                    } else {
                        if (MainActivity.instance.getStatusBarTint() != null)
                            MainActivity.instance.getStatusBarTint().setStatusBarTintColor(Color.parseColor("#000000"));
                        if (settingsActivity.getStatusBarTint() != null)
                            settingsActivity.getStatusBarTint().setStatusBarTintColor(Color.parseColor("#000000"));
                    }
                    break;
                case R.id.cb_settings_gesture:
                    PrefsStore.putPref(settingsActivity, "gesture", checked);
                    break;
                case R.id.cb_settings_restoreState:
                    PrefsStore.putPref(settingsActivity, "restoreState", checked);
                    break;
                case R.id.cb_settings_showHot:
                    // The main screen's hot-word visibility is updated immediately, and the choice
                    // is then saved for later reads.
                    MainActivity.instance.setHotWordsVisible(checked);
                    PrefsStore.putPref(settingsActivity, "showHot", checked);
                    break;
                case R.id.cb_settings_push:
                    // Push has no PrefsStore key. resumePush and stopPush change JPush's own
                    // state, which initViews reads back through isPushStopped.
                    if (checked) {
                        JPushInterface.resumePush(settingsActivity);
                    } else {
                        JPushInterface.stopPush(settingsActivity);
                    }
                    break;
            }
        }
    }
}
