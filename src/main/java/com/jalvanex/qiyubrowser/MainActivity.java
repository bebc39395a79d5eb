/*
 * Runs the browser's main screen: it binds the URL bar and the bottom navigation bar, creates the
 * tab, ad-block, weather, share and toolbar-colour managers, and sends button presses, keys,
 * context-menu picks and incoming view or search intents to the current BrowserWindow. Back,
 * forward and home work on the current tab's page list and currentIndex, moving between a home
 * view (touch enabled) and web pages (touch disabled). Lifecycle callbacks pause and resume web
 * views and the global WebView timers. onDestroy saves downloads, clears static singletons and
 * destroys the web views. Bars, URL field width, status bar colour and gesture indicators move
 * through ValueAnimators whose update listeners are separate classes.
 */
package com.jalvanex.qiyubrowser;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.bookmark.NavigationPanel;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.capture.ImageSaveTask;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.manager.DownloadManager;
import com.jalvanex.qiyubrowser.manager.ShareDialog;
import com.jalvanex.qiyubrowser.manager.TabWindowManager;
import com.jalvanex.qiyubrowser.manager.ToolbarColorManager;
import com.jalvanex.qiyubrowser.settings.SettingsFragment;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.KeyboardVisibility;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.util.UpdateChecker;
import com.jalvanex.qiyubrowser.view.AnimatedProgressBar;
import com.jalvanex.qiyubrowser.view.ExitDialog;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;
import com.jalvanex.qiyubrowser.weather.LunarCalendar;
import com.jalvanex.qiyubrowser.weather.WeatherManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared to null at the end of resetStaticState, so other classes can
     * reach the live activity through it only between those two points.
     */
    public static MainActivity instance;
    /**
     * Reset to false in each onCreate, so a recreated activity starts without the previous
     * instance's value.
     */
    public static boolean updateDialogShown;
    public static String pendingUrl;
    /**
     * Also reset to false in onCreate; no shown method of this class reads it.
     */
    public static boolean tabManagerShown;
    private MainClickListener clickListener;
    ImageView gestureBackView;
    ImageView gestureForwardView;
    private TextView windowCountText;

    ImageButton clearCacheButton;
    ImageButton exitButton;

    private Button finishEditButton;
    private AdBlocker adBlocker;
    public SearchPanel searchHelper;
    public WeatherManager weatherManager;
    private ShareDialog shareDialog;
    TabWindowManager tabManager;
    SystemBarTintManager statusBarTint;
    private ToolbarColorManager toolbarColorManager;
    private BrowserWindow currentTab;
    /**
     * First half of the double-press exit: onBackPressed sets it and shows a toast, and a second
     * back press while it is still true finishes the activity.
     */
    boolean backPressedOnce;
    private boolean navigationBarHidden;
    boolean searchPanelShown;
    /**
     * Always written together with searchPanelShown in setSearchPanelShown.
     */
    boolean hideBarsOnKeyboard;
    private boolean isBusy;
    /**
     * True while the URL text view is 38 dp narrower than its home-page width. This happens while
     * a web page is showing. createUrlBarAnimator, showTab and addViewToMainContent update it.
     */
    private boolean urlBarExpanded;
    /**
     * Orientation requested before a fullscreen video forced landscape; exitFullscreenVideo
     * requests it again.
     */
    private int savedOrientation;
    /**
     * Fullscreen video state: the callback, the optional VideoView, the black container and the
     * custom view are set together in showCustomView and cleared in exitFullscreenVideo.
     * customView being non-null is what onBackPressed checks to leave fullscreen first.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoView fullscreenVideo;
    private VideoContainer videoContainer;
    private View customView;

    public FrameLayout backgroundLayout;
    private RelativeLayout mainScreen;
    private FrameLayout mainContent;
    ImageButton goHomeButton;
    ImageButton goNextButton;
    private LinearLayout navigationBarContent;
    ImageButton goBackButton;
    RelativeLayout multiWindowLayout;
    private ImageButton toolsButton;
    CoordinatorLayout snackbarContainer;
    RelativeLayout navigationBarLayout;
    AppBarLayout appBar;
    Toolbar toolbar;
    ImageButton refreshButton;
    ImageButton qrCodeButton;
    TextView urlText;
    AnimatedProgressBar loadingProgress;
    private ValueAnimator menuIconAnimator;
    /**
     * Once this is non-empty, onResume stops reading the launch intent. As long as it keeps a
     * value, a later resume does not open the launch URL a second time.
     */
    public String pendingIntentUrl;

    /**
     * Gets message 0 five seconds after initializeApp and message 1 two seconds after the first
     * back press. Runnables are posted to it for the menu and the multi-window panel. onDestroy
     * drops every pending message and callback.
     */
    public Handler handler = new MainHandler(this);

    public AdBlocker getAdBlocker() {
        return adBlocker;
    }

    public SystemBarTintManager getStatusBarTint() {
        return statusBarTint;
    }

    public ToolbarColorManager getToolbarColorManager() {
        return toolbarColorManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before anything else, because bindViews, called later through
        // initializeApp, looks up views from it.
        super.onCreate(savedInstanceState);
        setContentView(com.jalvanex.qiyubrowser.R.layout.activity_main);
        instance = this;
        updateDialogShown = false;
        tabManagerShown = false;
        backPressedOnce = false;
        // Pixel sizes are shared through AppConstants before any manager is built. For example, on
        // a density-2.0 screen the 50 dp toolbar is about 100 px and the 45 dp navigation bar
        // about 90 px. The swipe threshold is 25 dp plus navBarThreshold.
        AppConstants.toolbarHeight = DensityUtil.dip2px(this.getApplicationContext(), 50);
        AppConstants.navigationBarHeight = DensityUtil.dip2px(this.getApplicationContext(), 45);
        AppConstants.scrollThreshold = DensityUtil.dip2px(this.getApplicationContext(), 30);
        AppConstants.swipeThreshold = DensityUtil.dip2px(this.getApplicationContext(), 25) + AppConstants.navBarThreshold;


        // Only API 19 and 20 take this path. The status bar becomes translucent and a tint view is
        // drawn under it: enabled unless the fullscreen pref is on, and coloured from the
        // defaultColor pref. On every other level statusBarTint stays null, and the methods that
        // use it check for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTint = new SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(!(boolean) PrefsStore.getPref(this.getApplicationContext(),
                    "fullscreen", false));
            statusBarTint.setStatusBarTintColor((int) PrefsStore.getPref(this, "defaultColor", 0xFF4C4C4C));
        }
        MobclickAgent.setDebugMode(true);
        // Runs splash work, view binding, the update check, manager creation and startup settings
        // in that order.
        initializeApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isPortrait pref is read on every resume, so a change made on another screen applies
        // as soon as the user returns.
        setRequestedOrientation(
                (boolean) PrefsStore.getPref(this,
                        "isPortrait", false) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_USER);
        MobclickAgent.onResume(this);
        // Resumes only the page on top of the current tab. Any exception, for example from a null
        // tab, is ignored so that the rest of onResume still runs.
        try {
            if (currentTab.getPageCount() > 0 &&
                    currentTab.getCurrentPage() instanceof SwipeWebView) {
                ((SwipeWebView) currentTab.getCurrentPage()).onResume();
            }
        } catch (Exception e) {
        }

        // WebView.resumeTimers acts on every WebView in the process, so a throwaway WebView is
        // enough to call it; it is destroyed at once. onPause does the same with pauseTimers.
        WebView helper = new WebView(this);
        helper.resumeTimers();
        helper.destroy();


        // Every web page in every tab, not only the visible one, gets applySettings again from its
        // tab's factory, so every page uses the settings as they are when the app resumes.
        for (BrowserWindow window : tabManager.getTabs()) {
            for (int i = 0; i < window.getPageCount(); i++) {
                View page = window.getPage(i);
                if (page instanceof SwipeWebView) {
                    window.getWebViewFactory()
                            .applySettings(this, (SwipeWebView) page);
                }
            }

        }

        if (TextUtils.isEmpty(pendingIntentUrl)) {
            Intent intent = getIntent();
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_VIEW) &&
                        intent.getDataString() != null) {
                    pendingIntentUrl = intent.getDataString();
                } else if (intent.getAction().equals(Intent.ACTION_WEB_SEARCH)
                        && intent.getStringExtra(SearchManager.QUERY) != null) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    String newUrl;
                    if (DensityUtil.isUrl(query)) {
                        newUrl = DensityUtil.hasScheme(query) ? query : "http://" + query;
                    } else {
                        newUrl = SearchPanel.searchUrlFor(query);
                    }
                    pendingIntentUrl = newUrl;
                }
            }
            if (!TextUtils.isEmpty(pendingIntentUrl)) {
                // Unlike handleIntent, which opens a new tab, the launch URL opens in the current
                // tab's home view.
                currentTab.getHomeView().openUrl(pendingIntentUrl);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity go through handleIntent; the launch intent is
        // handled by onResume instead.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(Intent.ACTION_VIEW) &&
                    intent.getDataString() != null) {
                // The intent is skipped only when a web page is showing and its URL equals the
                // intent's data; a home view, or a different URL, lets it through to open a tab.
                if (currentTab.getTouchEnabled() ||
                        !currentTab.getCurrentUrl().equals(intent.getDataString())) {
                    // The home URL arriving while defaultBrowserPending is set is the answer to a
                    // request to become the default browser. The flag is cleared and the current
                    // default browser's package is compared with this app's package. A toast
                    // reports the result, and the method returns without opening a tab.
                    if (intent.getDataString().equals(SettingsFragment.HOME_URL) &&
                            SettingsFragment.defaultBrowserPending) {
                        SettingsFragment.defaultBrowserPending = false;
                        if (SettingsFragment.getDefaultBrowserPackage(getApplicationContext())
                                .equals("com.jalvanex.qiyubrowser")) {
                            Toast.makeText(getApplicationContext(), "设置默认浏览器成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "设置默认浏览器失败!",
                                    Toast.LENGTH_SHORT).show();
                        }


                        return;
                    }
                    pendingIntentUrl = intent.getDataString();
                    // The URL is kept in pendingIntentUrl before the tab is added, so onResume
                    // will not reopen the launch intent after this.
                    tabManager.addTab(pendingIntentUrl);
                }

            } else if (intent.getAction().equals(Intent.ACTION_WEB_SEARCH)
                    && intent.getStringExtra(SearchManager.QUERY) != null) {
                // Same URL-or-search choice as in onResume; the result opens in a new tab.
                String query = intent.getStringExtra(SearchManager.QUERY);
                String newUrl;
                if (DensityUtil.isUrl(query)) {
                    newUrl = DensityUtil.hasScheme(query) ? query : "http://" + query;
                } else {
                    newUrl = SearchPanel.searchUrlFor(query);
                }
                pendingIntentUrl = newUrl;
                tabManager.addTab(pendingIntentUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors MobclickAgent.onResume(this) in onResume; the two calls must stay paired.
        MobclickAgent.onPause(this);
        // Mirrors onResume: only the top page of the current tab is paused, and exceptions are
        // ignored.
        try {
            if (currentTab.getCurrentPage() instanceof SwipeWebView) {
                ((SwipeWebView) currentTab.getCurrentPage()).onPause();
            }

        } catch (Exception e) {
        }
        // pauseTimers is process-wide like resumeTimers, so a short-lived WebView is used to reach
        // it.
        WebView helper = new WebView(this);
        helper.pauseTimers();
        helper.destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Open popups are closed when the screen leaves view, so none stays attached when the
        // activity returns.
        if (MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this).dismisMenuPopup();
        }
        tabManager.hidePopup();
    }

    @Override
    protected void onDestroy() {
        Logger.e("TAG", "onDestroy");
        // Downloads are paused and saved before resetStaticState, because that step calls
        // DownloadManager.release.
        DownloadManager mgr = DownloadManager.getInstance(this);
        mgr.pauseAll();
        mgr.saveAll();

        MobclickAgent.onKillProcess(this);
        // Static state is cleared before the web views are destroyed; tabManager itself is still
        // usable because only static fields are reset.
        resetStaticState();

        tabManager.destroyWebViews();

        // Dropping pending messages and callbacks keeps delayed runnables from reaching this
        // activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("TAG", "onConfigurationChanged");
        int currentOrientation = newConfig.orientation;
        // The URL text width is worked out again from the new screen width. On a 1080 px screen at
        // density 3 (20 dp = 60 px, 38 dp = 114 px), a home view gets 1020 px and a web page 906
        // px. The portrait and landscape branches use the same formula, and any other orientation
        // leaves the width unchanged.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) urlText.getLayoutParams());

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.e("TAG", "竖屏");
            layoutParams.width = currentTab.getTouchEnabled() ? ScreenUtil.getScreenWidth(this)
                    - DensityUtil.dip2px(this, 20) : ScreenUtil.getScreenWidth(this)
                    - DensityUtil.dip2px(this, 20) - DensityUtil.dip2px(this, 38);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.e("TAG", "横屏");
            layoutParams.width = currentTab.getTouchEnabled()
                    ? ScreenUtil.getScreenWidth(this)
                    - DensityUtil.dip2px(this, 20)
                    : ScreenUtil.getScreenWidth(this)
                    - DensityUtil.dip2px(this, 20) - DensityUtil.dip2px(this, 38);
        }
        urlText.setLayoutParams(layoutParams);

        // The menu popup is dismissed and its singleton dropped, because it was built for the old
        // configuration. A MenuPrewarmRunnable is posted 100 ms later.
        if (MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this).dismisMenuPopup();
        }
        MenuPopupWindow.setInstanceNull();
        handler.postDelayed(new MenuPrewarmRunnable(this), 100);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Tabs are saved through tabManager, not into outState; the Bundle gets only what the
        // superclass writes.
        tabManager.saveTabs();
    }

    private void initializeApp() {
        // Order matters: views must be bound before managers that use them, and initManagers
        // creates tabManager, which applyStartupSettings and later callbacks rely on.
        initSplash();
        bindViews();
        checkUpgradeTime();
        initManagers();
        applyStartupSettings();

        handler.sendEmptyMessageDelayed(0, 5000);

        // The default user agent is the system WebView's string plus an app suffix. It is read
        // from a temporary SwipeWebView, which is destroyed at once.
        SwipeWebView generator = new SwipeWebView(this);
        AppConstants.defaultUserAgent = generator.getSettings().getUserAgentString() + " Qiyu/1.10";
        generator.destroy();
    }

    private void initSplash() {
        SplashActivity.createDownloadDirs(this);
        SplashActivity.autoLogin(this);

        // Ad-block data is loaded on a background thread only when it is neither loading nor
        // ready. resetStaticState clears both flags, so a new activity instance loads it again.
        if (!AdBlocker.loading && !AdBlocker.ready) {
            new Thread(new MainInitRunnable(this))
                    .start();
        }
        SplashActivity.runUpgradeMigrations(this);

    }

    private void bindViews() {
        mainScreen = ((RelativeLayout) findViewById(com.jalvanex.qiyubrowser.R.id.rl_main_screen));
        mainContent = ((FrameLayout) findViewById(com.jalvanex.qiyubrowser.R.id.fl_main_content));
        backgroundLayout = ((FrameLayout) findViewById(com.jalvanex.qiyubrowser.R.id.fl_main_background));
        appBar = ((AppBarLayout) findViewById(com.jalvanex.qiyubrowser.R.id.appbar_main));
        toolbar = ((Toolbar) findViewById(com.jalvanex.qiyubrowser.R.id.toolbar_main));


        snackbarContainer = (CoordinatorLayout) findViewById(com.jalvanex.qiyubrowser.R.id.snackbar_container_main);
        navigationBarLayout = ((RelativeLayout) findViewById(com.jalvanex.qiyubrowser.R.id.fl_main_navigationBar));
        navigationBarContent = ((LinearLayout) findViewById(com.jalvanex.qiyubrowser.R.id.ll_main_navigationBar));
        goBackButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_goBack));
        goNextButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_goNext));
        toolsButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_tools));
        goHomeButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_goHome));
        multiWindowLayout = ((RelativeLayout) findViewById(com.jalvanex.qiyubrowser.R.id.rl_main_multiwindow));
        windowCountText = ((TextView) findViewById(com.jalvanex.qiyubrowser.R.id.tv_main_windowNumber));
        clearCacheButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_clearCache));
        exitButton = ((ImageButton) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_exit));
        finishEditButton = ((Button) findViewById(com.jalvanex.qiyubrowser.R.id.btn_main_finishEdit));

        gestureBackView = ((ImageView) findViewById(com.jalvanex.qiyubrowser.R.id.iv_main_gesture_back));
        gestureForwardView = ((ImageView) findViewById(com.jalvanex.qiyubrowser.R.id.iv_main_gesture_forward));
        clickListener = new MainClickListener();
        MainLongClickListener longListener = new MainLongClickListener();


        goBackButton.setOnClickListener(clickListener);
        goNextButton.setOnClickListener(clickListener);
        toolsButton.setOnClickListener(clickListener);
        toolsButton.setOnLongClickListener(longListener);
        goHomeButton.setOnClickListener(clickListener);
        multiWindowLayout.setOnClickListener(clickListener);
        multiWindowLayout.setOnLongClickListener(longListener);

        clearCacheButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        finishEditButton.setOnClickListener(clickListener);

        setupActionBar();
        // The finish-edit button starts 45 dp lower. Ending edit mode moves it down again by its
        // own height with yBy.
        finishEditButton.setTranslationY(DensityUtil.dip2px(this, 45));
        // The back and forward gesture indicators start 162 px to the left and to the right.
        // setGesture*Offset and animateGesture* move them from there.
        gestureBackView.setTranslationX(-162);
        gestureForwardView.setTranslationX(162);

        // Keyboard show and hide events go to a FullscreenListener built with this activity.
        KeyboardVisibility.registerKeyboardListener(this, new FullscreenListener(this));
    }

    private void setupActionBar() {
        // The toolbar becomes the support action bar with no title or home icon. Its custom view
        // is the inflated URL bar, whose text, QR, refresh and progress views are kept in fields.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View urlBar = View.inflate(this, com.jalvanex.qiyubrowser.R.layout.url_bar_home, null);
        actionBar.setCustomView(urlBar);

        urlText = (TextView) urlBar.findViewById(com.jalvanex.qiyubrowser.R.id.tv_home_urlBar_search);
        qrCodeButton = (ImageButton) urlBar.findViewById(com.jalvanex.qiyubrowser.R.id.ib_home_urlBar_qrcode);
        refreshButton = (ImageButton) urlBar.findViewById(com.jalvanex.qiyubrowser.R.id.ib_home_urlBar_refresh);
        loadingProgress = ((AnimatedProgressBar) urlBar.findViewById(com.jalvanex.qiyubrowser.R.id.pb_home_urlBar_loading));
        // clickListener must already exist, so bindViews creates it before calling setupActionBar.
        urlText.setOnClickListener(clickListener);
        qrCodeButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
    }

    /**
     * if it is time to check upgrade or not
     */
    private void checkUpgradeTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lastCheckUpgradeTime = sp.getString("lastCheckUpgradeTime", "");
        Date date = new Date();
        boolean isTime;
        // A stored time less than 60000 ms (one minute) old skips the check; 30 s after the last
        // check, for example, nothing happens. An empty value or one that fails to parse counts as
        // due.
        if (lastCheckUpgradeTime.length() != 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (date.getTime() - sdf.parse(lastCheckUpgradeTime).getTime() <
                        60000L) {
                    isTime = false;
                } else {
                    isTime = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isTime = true;
            }
        } else {
            isTime = true;
        }
        if (isTime) {
            // The new time is stored before the check starts, so another launch within the minute
            // will not run a second check.
            SharedPreferences.Editor editor = sp.edit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            editor.putString("lastCheckUpgradeTime", sdf.format(date));
            editor.apply();
            new UpdateChecker(this, true).check();
        }
    }

    private void initManagers() {
        // Weather data is requested and the date strings are stored before tabManager is built.
        // MenuPopupWindow.getInstance is called only to create the popup singleton ahead of first
        // use.
        adBlocker = new AdBlocker(this);
        weatherManager = new WeatherManager(this);
        weatherManager.getWeatherInfo();
        updateWeatherInfo();
        tabManager = new TabWindowManager(this);
        shareDialog = new ShareDialog(this);
        MenuPopupWindow.getInstance(this);
        toolbarColorManager = new ToolbarColorManager(this);
    }

    private void applyStartupSettings() {
        // Night mode overlay and fullscreen flag are applied from prefs once at startup; the
        // fullscreen pref is read again later by slideBars*, exitFullscreenVideo and onCreate's
        // tint setup.
        if ((boolean) PrefsStore.getPref(this, "nightmode", false)) {
            ScreenUtil.showNightModeOverlay(this);
        }
        if ((boolean) PrefsStore.getPref(this, "fullscreen", false)) {
            setFullscreenFlag(true);
        }
    }

    private void updateWeatherInfo() {
        // Stores today's date, with year, month and day units in the pattern, under weather_date.
        // It uses the default locale and time zone.
        PrefsStore.putPref(this, "weather_date", new SimpleDateFormat("yyyy年MM月dd日"
        ).format(System.currentTimeMillis())
        );
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeZone(TimeZone.getDefault());
        // The lunar calendar is built from a Calendar set to the default time zone, so the lunar
        // date matches the local day stored above.
        LunarCalendar lunar = new LunarCalendar(mCal);

        // lunar year, month and day
        PrefsStore.putPref(this, "weather_lunar",
                        lunar.getYear() + "年 " +
                        lunar.getMonth() + "月" + lunar.getDay()
        );
    }

    /**
     * Replaces everything in the main content with the given view. If the view's child 1 is a
     * group whose child 0 is a SwipeWebView, and the URL bar is not yet narrowed, the flag is set
     * and StartAnimationTask runs 200 ms later. A view with any other structure throws a cast or
     * index exception, which is ignored.
     */
    public void addViewToMainContent(View view) {
        mainContent.removeAllViews();
        mainContent.addView(view);
        try {
            View mainUI = ((ViewGroup) view).getChildAt(1);
            View webView = ((ViewGroup) mainUI).getChildAt(0);
            if (webView instanceof SwipeWebView && !urlBarExpanded) {
                urlBarExpanded = true;
                webView.postDelayed(new StartAnimationTask(this), 200);
            }
        } catch (Exception e) {
        }
    }

    final void showSetDefaultSnackbar() {
        try {
            // setDuration(5000) replaces the LENGTH_SHORT given to make, so the bar stays for five
            // seconds. The action button dismisses it through DismissSetDefaultSnackListener.
            Snackbar set_default_bar = Snackbar.make(snackbarContainer,
                    getResources().getString(com.jalvanex.qiyubrowser.R.string.activity_main_snack_setDefault),
                    Snackbar.LENGTH_SHORT)
                    .setDuration(5000);
            set_default_bar.setAction("不再提示", new DismissSetDefaultSnackListener(this))
                    .setActionTextColor(0xFFF44336);
            // The snackbar view is a FrameLayout whose child 0 is the LinearLayout with the text, so
            // a second "set now" button can be added beside the text; any failure only prints the
            // trace and no snackbar is shown.
            LinearLayout layout = (LinearLayout) ((ViewGroup) set_default_bar.getView()).getChildAt(0);

            TextView tv = (TextView) layout.findViewById(com.jalvanex.qiyubrowser.R.id.snackbar_text);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);

            Button button = new Button(this, null, com.jalvanex.qiyubrowser.R.attr.borderlessButtonStyle);
            button.setText(getResources().getString(com.jalvanex.qiyubrowser.R.string.activity_main_snack_setNow));
            button.setTextColor(0xFF2A95ED);
            // The added button gets the snackbar itself, so its listener can act on this bar.
            button.setOnClickListener(new SetDefaultSnackListener(this, set_default_bar));
            layout.addView(button);
            layout.setPadding(0, 0, 0, 0);
            set_default_bar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        //if an HTML5 video is shown fullscreen, leave it
        if (customView != null)
            exitFullscreenVideo();
        //if tutorial is showing,dismiss it
        else if (ScreenUtil.gestureTutorShown)
            ScreenUtil.hideGestureTutor(this);
            //if urlbar searching panel and search para menu panel is showing
        else if (searchPanelShown) {
            searchHelper.hide();
        }
        //if share dialog is showing
        else if (shareDialog.isShowing())
            shareDialog.dismiss();
            //if menu panel is showing
        else if (MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this).dismisMenuPopup();
        }
        //if multi-window panel is showing
        else if (tabManager.isShowing()) {
            tabManager.hide();
        }
        //if right click window menu is showing
        else if (tabManager.isPopupShowing()) {
            tabManager.hidePopup();
        } else {
            // Only when no overlay is open does back act on the tab: it first ends
            // navigation-panel edit mode, then steps back in history, then exits on a second
            // press.
            NavigationPanel panel = currentTab.getHomeView().getFirstPage();
            //if navigation panel is editing
            if (panel.adapter.editMode) {
                // Ending edit mode lets the pager scroll again. It releases the orientation lock
                // unless the portrait pref is set, and redraws the panel without edit controls.
                // The same steps run for the finish-edit button.
                currentTab.getHomeView().getPager().setScrollable(true);
                panel.adapter.editMode = false;
                if (!(boolean) PrefsStore.getPref(this, "isPortrait", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                panel.adapter.notifyDataSetChanged();

                ViewPropertyAnimator ani = finishEditButton.animate();
                ani.yBy(finishEditButton.getHeight());
                ani.setDuration(200);
                ani.start();
            }
            //if url history is not empty,go backward
            else if (currentTab.currentIndex != 0) {
                // A non-zero currentIndex means earlier pages exist in the tab, so back goes to
                // the previous page instead of counting toward exit.
                goBack();
            }
            //if double click to quit
            else if (backPressedOnce) {
                // Before finishing, restoreData.dat in the files directory is deleted if present,
                // the same as the exit button does.
                File restoreState = new File(getFilesDir() + File.separator
                        + "restoreData.dat"
                );
                if (restoreState.exists()) {
                    restoreState.delete();
                }
                this.finish();
            }
            //first press: prompt and wait for a second press
            else {
                Toast.makeText(this, com.jalvanex.qiyubrowser.R.string.activity_main_toast_exit, Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                // Message 1 goes to the handler two seconds later; backPressedOnce stays true
                // until something clears it, so only a press inside that state exits.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the menu unless the search panel is up. When the keyboard is
        // showing, it is hidden first and the toggle waits 200 ms so the keyboard can go before
        // the menu appears.
        if (keyCode == KeyEvent.KEYCODE_MENU && !searchPanelShown) {
            long delay = KeyboardVisibility.keyboardShown ? 200 : 0;
            // 隐藏键盘
            DensityUtil.hideSoftInput(getCurrentFocus(), getApplicationContext());
            handler.postDelayed(new MenuToggleRunnable(this), delay);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 0 holds image items whose intent carries url and imageUrl; group 1 holds link
        // items with url and title. The item id picks the action inside each group.
        switch (item.getGroupId()) {
            case 0:
                Intent _intent0 = item.getIntent();
                final String url0 = _intent0.getStringExtra("url");
                final String imgUrl = _intent0.getStringExtra("imageUrl");
                switch (item.getItemId()) {
                    case 0:
                        // The image opens in the current tab: a new web view becomes the pending
                        // page (pushed once it starts loading) and any pending web view is
                        // recycled first.
                        SwipeWebView webView = currentTab.getWebViewFactory()
                                .createWebView(this, currentTab.currentIndex);
                        if (currentTab.getPendingWebView() != null)
                            currentTab.getWebViewFactory()
                                    .recycleWebView(currentTab.getPendingWebView());
                        currentTab.setPendingWebView(webView);
                        currentTab.getPendingWebView().loadUrl(imgUrl);
                        break;
                    case 1:
                        getTabManager().addTab(url0);
                        break;
                    case 2:
                        // The file name is everything after the last slash, so "a/b/pic.png" gives
                        // "pic.png". A URL with no slash keeps its whole text, and any query
                        // string stays in the name.
                        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                        new ImageSaveTask(this).execute(fileName, imgUrl, null);
                        break;
                }
                break;
            case 1:
                Intent _intent1 = item.getIntent();
                final String url1 = _intent1.getStringExtra("url");
                final String title1 = _intent1.getStringExtra("title");
                switch (item.getItemId()) {
                    case 0:
                        // Opens the link in a new tab through addTabFromLink with true. Item 1
                        // uses plain addTab instead.
                        getTabManager().addTabFromLink(url1, true);
                        break;
                    case 1:
                        getTabManager().addTab(url1);
                        break;
                    case 2:
                        DensityUtil.copyToClipboard(this, title1);
                        Toast.makeText(this, "拷贝到了剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        DensityUtil.copyToClipboard(this, url1);
                        Toast.makeText(this, "拷贝到了剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        DensityUtil.copyToClipboard(this, title1 + "\n" + url1);
                        Toast.makeText(this, "拷贝到了剪切板", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }

        // Always reports the item as handled, even for group or item ids not matched above.
        return true;
    }


    public void setWindowCount(int n) {
        // The null check covers calls that arrive before bindViews has found the view. The count
        // is shown as decimal text.
        if (windowCountText != null)
            windowCountText.setText(n + "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the social SSO handler registered for this request code; codes
        // with no handler are ignored after the superclass call.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = UMServiceFactory
                .getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }


    public void setFullscreenFlag(boolean toggle) {
        if (toggle) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // FLAG_FULLSCREEN is set with OR and cleared with AND NOT, so the window's other flags
            // keep their values.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        }
    }

    private void resetStaticState() {
        // Every static singleton and flag used by this screen is cleared, so a new activity
        // instance builds them again instead of holding views of this one. instance is cleared
        // last.
        MenuPopupWindow.setInstanceNull();

        ScreenUtil.nightModeOverlay = null;
        ScreenUtil.gestureTutorView = null;
        ScreenUtil.gestureTutorShown = false;

        tabManager.clearMultiWindowView();

        ExitDialog.setDialogNull();

        AdBlocker.releaseData();

        AccountManager.resetInstance();
        BookmarkSyncManager.reset();
        DownloadManager.release();

        AdBlocker.ready = false;
        AdBlocker.loading = false;
        SplashActivity.isShown = false;
        AccountManager.isLoggingIn = false;

        instance = null;
    }

    public void animateMenuIcon(boolean isToDown) {
        // A running icon animation is ended first, which jumps it to its final value, so two
        // animators never update the icon at once.
        if (menuIconAnimator != null && menuIconAnimator.isRunning()) {
            menuIconAnimator.end();
        }
        // A 0-to-1 float over 150 ms; the update listener picks the effect, one for the down icon
        // and one for the menu icon, and the icon image is swapped before the animation starts.
        menuIconAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(150);

        if (isToDown) {
            toolsButton.setImageResource(com.jalvanex.qiyubrowser.R.drawable.down);
            menuIconAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(this));
        } else {
            toolsButton.setImageResource(com.jalvanex.qiyubrowser.R.drawable.menu);
            menuIconAnimator.addUpdateListener(new MainFadeUpdateListener(this));
        }
        menuIconAnimator.start();
    }

    public void slideBarsOut() {
        // Works only with the fullscreen pref on, and only when the app bar is not already moved
        // up. The tolerance of -0.001 absorbs float error around zero. Two 200 ms animators run
        // from 0 to the bar heights, and their listeners get the current page and the height.
        if ((boolean) PrefsStore.getPref(this, "fullscreen", false))
            if (!(appBar.getTranslationY() < -0.001f)) {
                View view = currentTab.getCurrentPage();

                float abH = appBar.getHeight();
                float nbH = navigationBarLayout.getHeight();
                ValueAnimator ani1 = ValueAnimator.ofFloat(0f, abH)
                        .setDuration(200);
                ani1.addUpdateListener(new MainTopMarginUpdateListener(this, view, abH));

                ValueAnimator ani2 = ValueAnimator.ofFloat(0f, nbH)
                        .setDuration(200);
                ani2.addUpdateListener(new MainBottomMarginUpdateListener(this, view, nbH));
                ani1.start();
                ani2.start();
            }
    }

    public void slideBarsIn() {
        // The reverse of slideBarsOut. It runs only when the app bar sits above -0.001, meaning it
        // is hidden, and uses different listeners with the same heights and page.
        if ((boolean) PrefsStore.getPref(this, "fullscreen", false))
            if (!(appBar.getTranslationY() > -0.001f)) {
                View view = currentTab.getCurrentPage();

                float abH = appBar.getHeight();
                float nbH = navigationBarLayout.getHeight();
                ValueAnimator ani1 = ValueAnimator.ofFloat(0f, abH)
                        .setDuration(200);
                ani1.addUpdateListener(new MainTopSlideUpdateListener(this, abH, view));
                ValueAnimator ani2 = ValueAnimator.ofFloat(0f, nbH)
                        .setDuration(200);
                ani2.addUpdateListener(new MainBottomSlideUpdateListener(this, nbH, view));
                ani1.start();
                ani2.start();
            }
    }

    public boolean isFullscreenBarHidden() {
        // Uses the same -0.001 threshold as the slide methods, so it agrees with their guards.
        return appBar.getTranslationY() < -0.001f;
    }

    public void hideNavigationBar() {
        ViewPropertyAnimator ani = navigationBarLayout.animate();
        // yBy moves the bar down by its own height from wherever it is now. Calling this twice
        // moves it down twice.
        ani.yBy(navigationBarLayout.getHeight());
        ani.setDuration(200);
        ani.start();
        // navigationBarHidden is set at once, before the 200ms slide has finished.
        navigationBarHidden = true;
        ani.setListener(new MainHideAnimatorListener(this, ani));
    }

    private void showClearCacheDialog() {
        View dialog_layout = LayoutInflater.from(this).inflate(com.jalvanex.qiyubrowser.R.layout.alertdialog_clear_cache, null);
        LinearLayout cacheRow = ((LinearLayout) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.ll_dialog_clear_clearCache));
        CheckBox clearCacheBox = ((CheckBox) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.cb_dialog_clear_clearCache));
        LinearLayout historyRow = ((LinearLayout) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.ll_dialog_clear_clearBrowseHistory));
        CheckBox clearHistoryBox = ((CheckBox) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.cb_dialog_clear_clearBrowseCache));
        LinearLayout searchRow = ((LinearLayout) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.ll_dialog_clear_clearSearchHistory));
        CheckBox clearSearchBox = ((CheckBox) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.cb_dialog_clear_clearclearSearchHistory));
        LinearLayout cookiesRow = ((LinearLayout) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.ll_dialog_clear_clearCookies));
        CheckBox clearCookiesBox = ((CheckBox) dialog_layout.findViewById(com.jalvanex.qiyubrowser.R.id.cb_dialog_clear_clearCookies));

        // One listener serves all four rows and gets every checkbox, so a tap anywhere on a row
        // can toggle its box. The confirm listener gets the same four boxes and reads their states
        // when the clear button is pressed.
        ClearDialogToggleListener listener = new ClearDialogToggleListener(this, clearCacheBox, clearHistoryBox, clearSearchBox, clearCookiesBox);
        cacheRow.setOnClickListener(listener);
        historyRow.setOnClickListener(listener);
        searchRow.setOnClickListener(listener);
        cookiesRow.setOnClickListener(listener);

        AlertDialog dialog = new AlertDialog.Builder(this, com.jalvanex.qiyubrowser.R.style.AppCompatAlertDialogStyle)
                .setTitle(com.jalvanex.qiyubrowser.R.string.dialog_clear_title)
                .setView(dialog_layout)
                .setPositiveButton(com.jalvanex.qiyubrowser.R.string.dialog_clear_posi_clear, new ClearDataConfirmListener(this, clearCacheBox,
                        clearHistoryBox, clearSearchBox, clearCookiesBox))
                .setNegativeButton(com.jalvanex.qiyubrowser.R.string.dialog_nega_cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The menu popup is dismissed after the dialog is shown, because the clear button is
        // reached from that menu.
        MenuPopupWindow.getInstance(MainActivity.this).dismisMenuPopup();
    }

    public Bitmap captureScreenshot() {
        // Captures the whole content view, bars included, not only the web page.
        View view = findViewById(android.R.id.content);
        assert view != null;
        // The drawing cache is copied into a new bitmap before it is disabled, because disabling
        // it may free the cached bitmap. A view not laid out has no cache and gives null.
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap shot = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return shot;
    }

    public void setUrlText(String url) {
        urlText.setText(url);
    }

    public String getUrlText() {
        return urlText.getText().toString();
    }

    /**
     * Back is off only at index 0. Forward is on whenever a later page exists. At the last page,
     * forward follows getActive so it can act as cancel. For example, size 3 at index 0 gives back
     * off, forward on; size 1 at index 0 gives back off, forward equal to getActive.
     */
    public void updateNavigationButtons(int size, int index) {
        if (index == 0) {
            goBackButton.setEnabled(false);
            if (index < size - 1) {
                goNextButton.setEnabled(true);
            } else {
                goNextButton.setEnabled(currentTab.getActive());
            }
        } else if (index == size - 1) {
            goNextButton.setEnabled(currentTab.getActive());
            goBackButton.setEnabled(true);
        } else {
            goBackButton.setEnabled(true);
            goNextButton.setEnabled(true);
        }
    }

    public void setGoNextAsCancel(boolean toggle) {
        // As cancel, the button is always enabled and shows the cancel image. Turning it off
        // restores only the image and leaves the enabled state to updateNavigationButtons.
        if (toggle) {
            goNextButton.setEnabled(true);
            goNextButton.setImageResource(com.jalvanex.qiyubrowser.R.drawable.cancel_button);
        } else {
            goNextButton.setImageResource(com.jalvanex.qiyubrowser.R.drawable.selector_btn_gonext);
        }
    }

    public void animateStatusBarTint(boolean isNightmode) {
        final ValueAnimator colorAnimation;
        if (isNightmode) {
            // The direction follows the night-mode flag, between two fixed ARGB colours.
            // ArgbEvaluator is needed because ofInt alone would step through the packed integer
            // instead of each colour channel.
            colorAnimation = ValueAnimator.ofInt(0xFF4C4C4C, 0xFFD22222);
        } else {
            colorAnimation = ValueAnimator.ofInt(0xFFD22222, 0xFF4C4C4C);
        }

        colorAnimation.setEvaluator(new ArgbEvaluator());
        Window win = getWindow();
        colorAnimation.addUpdateListener(new MainThemeColorUpdateListener(this, win));
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    public void animateStatusBarColor(int indicatorColor) {
        // The animation starts from the toolbar's current colour and is skipped when that already
        // equals the target. It takes 400 ms, twice the night-mode tint's 200 ms.
        int startColor = getBarColor();
        if (startColor != indicatorColor) {
            final ValueAnimator colorAnimation = ValueAnimator.ofInt(startColor, indicatorColor);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            Window win = getWindow();
            colorAnimation.addUpdateListener(new MainThemeColorUpdateListenerAlt(this, win));
            colorAnimation.setDuration(400);
            colorAnimation.start();
        }
    }

    public void setBarColor(int color) {
        // Window status and navigation bar colours exist only from Lollipop. On KitKat the tint
        // manager colours the status bar, and the toolbar is coloured on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
            getWindow().setNavigationBarColor(color);
        }
        toolbar.setBackgroundColor(color);
        if (statusBarTint != null)
            statusBarTint.setStatusBarTintColor(color);
    }

    public int getBarColor() {
        // The toolbar background must be a ColorDrawable, as setBarColor leaves it; any other
        // drawable throws ClassCastException.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    public ValueAnimator createUrlBarAnimator(boolean isToExpand) {
        RelativeLayout.LayoutParams urlTextParams = ((RelativeLayout.LayoutParams) urlText.getLayoutParams());
        RelativeLayout.LayoutParams progressParams = ((RelativeLayout.LayoutParams) loadingProgress.getLayoutParams());
        int targetWidth;
        // Starts from the measured width, so it must run after layout. Narrowing takes away 38 dp
        // and widening adds it back; at density 3, 1020 px becomes 906 px and back. The flag
        // changes at once, and the animator is returned without being started.
        final int startWidth = urlText.getMeasuredWidth();
        ValueAnimator valueAnimator;
        if (isToExpand) {
            targetWidth = startWidth - DensityUtil.dip2px(this, 38);
            urlBarExpanded = true;
            valueAnimator = ValueAnimator.ofInt(startWidth, targetWidth);
            valueAnimator.setDuration(300);
            valueAnimator.setTarget(urlText);
            valueAnimator.addUpdateListener(new SearchBarExpandUpdateListener(this, startWidth, urlTextParams, progressParams, targetWidth));
        } else {
            targetWidth = startWidth + DensityUtil.dip2px(this, 38);
            urlBarExpanded = false;
            valueAnimator = ValueAnimator.ofInt(startWidth, targetWidth);
            valueAnimator.setDuration(300);
            valueAnimator.setTarget(urlText);
            valueAnimator.addUpdateListener(new SearchBarCollapseUpdateListener(this, startWidth, urlTextParams, progressParams, targetWidth));
        }
        return valueAnimator;
    }

    public void showTab(BrowserWindow _tab) {
        showTab(_tab, true);
    }

    public void showTab(BrowserWindow _tab, boolean withAnimation) {
        // The background layout is cleared together with the content, and the tab's window view
        // scales in from 80 percent around its centre over 300 ms.
        mainContent.removeAllViews();
        backgroundLayout.removeAllViews();
        mainContent.addView(_tab.getWindowView());

        if (withAnimation) {
            Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            _tab.getWindowView().startAnimation(animation);
        }

        View page = _tab.getCurrentPage();
        // Toolbar colour follows the page just shown; a web page is resumed and the URL bar
        // narrowed if it is not already, while a home view widens it and clears the text.
        getToolbarColorManager()
                .applyTabColor(page);

        if (page instanceof SwipeWebView) {
            ((SwipeWebView) page).onResume();
            if (!isUrlBarExpanded()) {
                urlBarExpanded = true;
                createUrlBarAnimator(true).start();
            }
        } else {
            if (isUrlBarExpanded()) {
                urlBarExpanded = false;
                createUrlBarAnimator(false).start();
            }
            setUrlText("");
        }
    }

    public void setQrCodeVisibility(final int visibility) {
        qrCodeButton.setVisibility(visibility);
    }

    public void setStatusBarTint(boolean isToTint) {
        // The tint manager exists only on API 19 and 20, so elsewhere both branches do nothing.
        // When enabled, the tint is matched to the toolbar's current colour.
        if (isToTint) {
            if (statusBarTint != null) {
                statusBarTint.setStatusBarTintEnabled(true);
                statusBarTint.setStatusBarTintColor(((ColorDrawable) toolbar.getBackground()).getColor());
            }
        } else {
            if (statusBarTint != null)
                statusBarTint.setStatusBarTintEnabled(false);
        }

    }

    private void stopCurrentLoading() {
        // The pending web view, which loads before it is shown, is stopped too, not only the
        // visible page.
        if (currentTab.getPendingWebView() != null) {
            currentTab.getPendingWebView().stopLoading();
        }
        View view = currentTab.getCurrentPage();
        if (view instanceof SwipeWebView) {
            ((SwipeWebView) view).stopLoading();
            // The URL bar shows the page title, or its URL when the title is null or empty. A home
            // view clears the text and shows the QR button again.
            String title = (((SwipeWebView) view).getTitle() == null ||
                    ((SwipeWebView) view).getTitle().length() == 0 ?
                    ((SwipeWebView) view).getUrl()
                    : ((SwipeWebView) view).getTitle());
            setUrlText(title);
        } else {
            setUrlText("");
            setQrCodeVisibility(View.VISIBLE);
        }
        // Progress is set to 100 so the loading bar ends rather than staying part-filled.
        loadingProgress.setProgress(100);
    }

    public void goBack() {
        // Runs only when the tab's content holds at most one child. Loading is stopped first while
        // the tab is active. The previous page is pushed with type 1 for a web page or type 3 for
        // a home view; at index 0 the lookup throws and the exception is ignored.
        if (currentTab.getContentChildCount() <= 1) {
            if (currentTab.getActive()) {
                stopCurrentLoading();
            }
            try {
                View v = currentTab.getPage(currentTab.currentIndex - 1);
                boolean isSpecial = false;
                int type = 3;
                if (v instanceof SwipeWebView) {
                    isSpecial = ((SwipeWebView) v)
                            .isIthomeDomain();
                    // Touch is turned off for web pages and on for the home view; the refresh
                    // button and onConfigurationChanged use this to tell which kind of page is
                    // showing.
                    currentTab.setTouchEnabled(false);
                    type = 1;
                } else {
                    currentTab.setTouchEnabled(true);
                }
                currentTab.pushPage(v, type, isSpecial);
            } catch (Exception e) {
            }
        }
    }

    public void goForward() {
        if (currentTab.getContentChildCount() <= 1) {
            // While the tab is active, forward does not move; it only stops loading, matching the
            // cancel image from setGoNextAsCancel.
            if (currentTab.getActive()) {
                stopCurrentLoading();

            } else {
                try {
                    // Otherwise the next page is pushed with type 2 for a web page or type 4 for a
                    // home view. A missing next page throws, and the exception is ignored.
                    View v = currentTab.getPage(currentTab.currentIndex + 1);
                    boolean isSpecial = false;
                    int type = 4;
                    if (v instanceof SwipeWebView) {
                        isSpecial = ((SwipeWebView) v).isIthomeDomain();
                        currentTab.setTouchEnabled(false);
                        type = 2;
                    } else {
                        currentTab.setTouchEnabled(true);
                    }
                    currentTab.pushPage(v, type, isSpecial);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean canGoForward() {
        return currentTab.currentIndex < currentTab.getPageCount() - 1;
    }

    public boolean canGoBack() {
        return currentTab.currentIndex > 0;
    }

    private void goHome() {
        if (currentTab.getContentChildCount() <= 1) {
            if (currentTab.getActive()) {
                stopCurrentLoading();
            }
            // From a web page, every later page and URL is dropped and the home view is added as a
            // new entry with the URL qiyu:home, then pushed with type 4, so home becomes the
            // newest history entry.
            if (!currentTab.getTouchEnabled()) {
                currentTab.setTouchEnabled(true);
                currentTab.removePagesAfterCurrent();
                currentTab.removeUrlsAfterCurrent();
                View home = currentTab.getHomeView().getRootView();
                currentTab.addPage(home);
                currentTab.addUrl("qiyu:home");
                currentTab.pushPage(home, 4, false);
            } else {
                // Already on the home view, the button switches between home pages 0 and 1 and
                // clears the URL text.
                setUrlText("");
                if (currentTab.getHomeView().getCurrentPage() == 0) {
                    currentTab.getHomeView().showPage(1);
                } else {
                    currentTab.getHomeView().showPage(0);
                }
            }
        }
    }

    private void openSearchPanel() {
        // The search panel is made on first use and reused after. Its input holds the current
        // page's URL, or is empty on the home view. Open popups are closed before it shows.
        if (searchHelper == null) {
            searchHelper = new SearchPanel(this);
        }
        if (currentTab.getCurrentPage() instanceof SwipeWebView)
            searchHelper.setInputText(((SwipeWebView) currentTab.getCurrentPage()).getUrl());
        else
            searchHelper.setInputText("");

        if (MenuPopupWindow.isMenuShow) {
            MenuPopupWindow.getInstance(this)
                    .dismisMenuPopup();
        }
        tabManager.hidePopup();
        searchHelper.show();
    }

    public void saveCurrentPage() {
        // The cast requires the current page to be a SwipeWebView; a home view throws
        // ClassCastException.
        final SwipeWebView webView = (SwipeWebView) currentTab.getCurrentPage();

        if (AppConstants.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            File file = new File(AppConstants.offlinePagesDir + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The archive is named from the URL bar text after toFileName, in the offline pages
            // folder, which is created first if missing. A confirmation snackbar with white text
            // follows.
            String fileName = toFileName(urlText.getText().toString());
            webView.saveWebArchive(
                    AppConstants.offlinePagesDir + File.separator
                            + fileName + ".mht"
            );
            Snackbar saved = Snackbar.make(snackbarContainer, "保存成功",
                    Snackbar.LENGTH_SHORT);
            TextView tx = (TextView) saved.getView().findViewById(com.jalvanex.qiyubrowser.R.id.snackbar_text);
            tx.setTextColor(Color.WHITE);
            saved.show();
        } else {
            // Before KitKat, the page's HTML is passed to a JavaScript interface named Qiyu
            // instead of being archived here.
            webView.loadUrl("javascript:window.Qiyu.saveHTML(document.getElementsByTagName('html')[0].outerHTML);");
        }
    }

    static String toFileName(String name) {
        // Each slash, backslash and NUL becomes an underscore, so "a/b\c" gives "a_b_c". All other
        // characters, colons included, are kept.
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    public void saveWebPageAsync(String html) {
        // The one-element array lets the background runnable write a result flag; nothing here
        // reads it after the thread starts.
        final boolean[] successFlag = {false};
        new Thread(new SaveHtmlRunnable(this, html, successFlag))
                .start();
    }

    public void setGestureBackOffset(float dx) {
        // Offsets apply only when the gesture pref is on, which it is by default. The getters
        // below return the translation whatever the pref says.
        if ((Boolean) PrefsStore.getPref(this, "gesture", true))
            gestureBackView.setTranslationX(dx);
    }

    public void setGestureForwardOffset(float dx) {
        if ((Boolean) PrefsStore.getPref(this, "gesture", true))
            gestureForwardView.setTranslationX(dx);
    }

    public float getGestureBackOffset() {
        return gestureBackView.getTranslationX();
    }

    public float getGestureForwardOffset() {
        return gestureForwardView.getTranslationX();
    }

    public void animateGestureForward() {
        if ((Boolean) PrefsStore.getPref(this, "gesture", true)) {
            float dx = gestureForwardView.getTranslationX();
            // Slides the forward indicator to 110 dp over 200 ms, or does nothing if it is already
            // there or beyond.
            final float target = DensityUtil.dip2px(getApplicationContext(), 110);
            if (!(dx >= target)) {
                ValueAnimator animator = ValueAnimator.ofFloat(dx, target).setDuration(200);
                animator.addUpdateListener(new MainLeftPanelSlideListener(this));
                animator.start();
            }
        }
    }

    public void animateGestureBack() {
        if ((Boolean) PrefsStore.getPref(this, "gesture", true)) {
            float dx = gestureBackView.getTranslationX();
            // Mirror of the forward case: the back indicator goes to -110 dp, or stays put if it
            // is already there or further left.
            final float target = -DensityUtil.dip2px(getApplicationContext(), 110);
            if (!(dx <= target)) {
                ValueAnimator animator = ValueAnimator.ofFloat(dx, target)
                        .setDuration(200);
                animator.addUpdateListener(new MainRightPanelSlideListener(this));
                animator.start();
            }
        }
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A null view is ignored. If a custom view is already showing, the new request is refused
        // by telling its callback the view is hidden.
        if (view == null)
            return;
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        view.setKeepScreenOn(true);
        // The current orientation is saved before landscape is forced at the end. The view goes
        // into a black full-size container on the window's decor view, above all content, and the
        // window goes fullscreen with the KitKat tint off.
        savedOrientation = getRequestedOrientation();
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        videoContainer = new VideoContainer(this);
        customView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        videoContainer.addView(customView, params);
        decor.addView(videoContainer, params);
        setFullscreenFlag(true);
        if (getStatusBarTint() != null) {
            setStatusBarTint(false);
        }

        // The current page is hidden while the video shows; exitFullscreenVideo makes it visible
        // again.
        currentTab.getCurrentPage().setVisibility(View.GONE);
        if (view instanceof FrameLayout) {
            // Handle HTML5 video ONLY:
            if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                // When the custom view's focused child is a VideoView, it is kept so a completion
                // listener can be attached. exitFullscreenVideo detaches that listener and the
                // error listener.
                fullscreenVideo = (VideoView) ((FrameLayout) view).getFocusedChild();
                fullscreenVideo.setOnCompletionListener(new MediaCompletionListener(this));
            }
        }
        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    static class VideoContainer extends FrameLayout {
        public VideoContainer(Context context) {
            super(context);
            this.setBackgroundColor(Color.BLACK);
        }
    }

    public void exitFullscreenVideo() {
        // Does nothing unless both the custom view and its callback are set, which showCustomView
        // does together.
        if (customView == null || customViewCallback == null)
            return;

        // Show the content view.
        currentTab.getCurrentPage().setVisibility(View.VISIBLE);
        customView.setKeepScreenOn(false);

        // Fullscreen flag and tint return to what the fullscreen pref says, not to what they were
        // before the video.
        boolean toggle = (boolean) PrefsStore.getPref(this, "fullscreen", false);

        setFullscreenFlag(toggle);
        if (getStatusBarTint() != null) {
            setStatusBarTint(!toggle);
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // Remove the custom view.
        if (decor != null)
            decor.removeView(videoContainer);

        // The page's callback is told the view is hidden only below KitKat, and any throwable it
        // raises is ignored.
        if (AppConstants.sdkVersion < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable e) {
            }
        }

        // Reset the view status.
        videoContainer = null;
        customView = null;
        if (fullscreenVideo != null) {
            fullscreenVideo.setOnErrorListener(null);
            fullscreenVideo.setOnCompletionListener(null);
            fullscreenVideo = null;
        }
        // Restore the original orientation.
        setRequestedOrientation(savedOrientation);
    }

    public void setHotWordsVisible(boolean visible) {
        // Applies to every open tab's second home page, not only the current one.
        for (BrowserWindow tab : tabManager.getTabs()) {
            tab.getHomeView().getSecondPage().setHotVisible(visible);
        }
    }


    public TabWindowManager getTabManager() {
        return tabManager;
    }

    public ShareDialog getShareDialog() {
        return shareDialog;
    }

    public void setCurrentTab(BrowserWindow currentTab) {
        this.currentTab = currentTab;
    }

    public BrowserWindow getCurrentTab() {
        return currentTab;
    }

    public boolean isNavigationBarHidden() {
        return navigationBarHidden;
    }

    public RelativeLayout getMainScreen() {
        return mainScreen;
    }

    public View getNavigationBarLayout() {
        return navigationBarLayout;
    }

    public Button getFinishEditButton() {
        return finishEditButton;
    }

    public AnimatedProgressBar getLoadingProgress() {
        return loadingProgress;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public boolean isUrlBarExpanded() {
        return urlBarExpanded;
    }

    public void setUrlBarExpanded(boolean urlBarExpanded) {
        this.urlBarExpanded = urlBarExpanded;
    }

    public void setSearchPanelShown(boolean searchPanelShown) {
        this.searchPanelShown = searchPanelShown;
        // While the search panel is up, a shown keyboard hides the navigation bar for its helper row.
        this.hideBarsOnKeyboard = searchPanelShown;
    }

    class MainClickListener implements View.OnClickListener {
        /**
         * The outer activity is kept in a field so that runnables built from this listener can
         * reach it.
         */
        final MainActivity mainActivity = MainActivity.this;

        private MainClickListener() {
        }

        @Override
        public void onClick(View v) {
            long delay;
            switch (v.getId()) {
                case com.jalvanex.qiyubrowser.R.id.btn_main_goBack:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    tabManager.hidePopup();
                    goBack();

                    break;
                case com.jalvanex.qiyubrowser.R.id.btn_main_goNext:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    tabManager.hidePopup();
                    goForward();
                    break;

                case com.jalvanex.qiyubrowser.R.id.btn_main_tools:
                    delay = KeyboardVisibility.keyboardShown ? 200 : 0;
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    // The tools button waits 200 ms when the keyboard is showing, like the menu
                    // key, before the InnerMenuToggleRunnable runs with this listener.
                    handler.postDelayed(new InnerMenuToggleRunnable(this), delay);
                    break;

                case com.jalvanex.qiyubrowser.R.id.btn_main_goHome:
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    tabManager.hidePopup();
                    goHome();
                    break;

                case com.jalvanex.qiyubrowser.R.id.rl_main_multiwindow:
                    delay = KeyboardVisibility.keyboardShown ? 200 : 0;
                    DensityUtil.hideSoftInput(v, getApplicationContext());
                    // The multi-window panel opens through MultiWindowRunnable after the same
                    // keyboard delay.
                    handler.postDelayed(new MultiWindowRunnable(this), delay);

                    break;
                case com.jalvanex.qiyubrowser.R.id.btn_main_clearCache:
                    showClearCacheDialog();
                    break;

                case com.jalvanex.qiyubrowser.R.id.btn_main_exit:
                    // Exit deletes restoreData.dat and finishes, the same steps as the second back
                    // press.
                    File restoreState = new File(getFilesDir() + File.separator
                            + "restoreData.dat"
                    );
                    if (restoreState.exists()) {
                        restoreState.delete();
                    }
                    finish();
                    break;

                case com.jalvanex.qiyubrowser.R.id.btn_main_finishEdit:
                    NavigationPanel panel = currentTab.getHomeView().getFirstPage();

                    // Same steps as the edit-mode branch of onBackPressed: restore scrolling and
                    // orientation, redraw the panel, slide the button down.
                    if (panel.adapter.editMode) {
                        currentTab.getHomeView().getPager().setScrollable(true);
                        panel.adapter.editMode = false;
                        if (!(boolean) PrefsStore.getPref(MainActivity.this,
                                "isPortrait", false)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }

                        panel.adapter.notifyDataSetChanged();

                        ViewPropertyAnimator ani = finishEditButton.animate();
                        ani.yBy(finishEditButton.getHeight());
                        ani.setDuration(200);
                        ani.start();
                    }
                    break;
                case com.jalvanex.qiyubrowser.R.id.tv_home_urlBar_search:
                    openSearchPanel();
                    break;

                case com.jalvanex.qiyubrowser.R.id.ib_home_urlBar_qrcode:
                    Intent in = new Intent();
                    in.setClass(MainActivity.this, MipcaActivityCapture.class);
                    startActivity(in);
                    break;

                case com.jalvanex.qiyubrowser.R.id.ib_home_urlBar_refresh:
                    MenuPopupWindow.getInstance(MainActivity.this).dismisMenuPopup();
                    tabManager.hidePopup();
                    // Refresh works only when touch is off, meaning a web page is showing; the
                    // cast depends on that. The home view shows a toast instead.
                    if (!currentTab.getTouchEnabled()) {
                        ((SwipeWebView) currentTab.getCurrentPage()).reload();
                    } else {
                        Toast.makeText(MainActivity.this,
                                com.jalvanex.qiyubrowser.R.string.menuPop_cannotRefresh,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    /**
     * Long-pressing tools opens the search panel. Long-pressing the window count opens a new tab
     * through openNewTab(true) and shows the new tab count. Both always report the long press as
     * used.
     */
    private class MainLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case com.jalvanex.qiyubrowser.R.id.btn_main_tools:
                    openSearchPanel();
                    break;
                case com.jalvanex.qiyubrowser.R.id.rl_main_multiwindow:
                    tabManager.openNewTab(true);
                    setWindowCount(tabManager.getTabs().size());
                    break;
            }
            return true;
        }
    }


}
