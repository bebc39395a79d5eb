/*
 * Builds each web view of a tab through createWebView and setupWebView, which attach a fresh
 * QiyuWebViewClient and QiyuChromeClient, this factory as download and context-menu listener, and
 * the "Qiyu" script bridge, then apply the user's preferences. All views of the tab share this
 * factory's pending flag and handler: onPageStarted sets pending, onPageFinished schedules its
 * clearing, and while it is set shouldOverrideUrlLoading lets links load in place. A view stored
 * as the window's pending web view is committed into the tab's page list on its onPageStarted. Ads
 * are handled twice per page, by dropping blocked requests in shouldInterceptRequest and by adding
 * cosmetic CSS in onPageFinished. The address text, progress bar and toolbar colour are only
 * updated for a shown view while this window is the activity's current tab.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.manager.DownloadManager;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.view.ItemLongClickedPopWindow;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The page engine of one tab: creates, sets up and recycles its web views, and holds the clients
 * that commit a pending page into the tab, block ads, and build the long-press menus.
 */
public class QiyuWebViewFactory implements View.OnCreateContextMenuListener, DownloadListener {

    /**
     * Text zoom in percent for the "textFontSize" values 0 to 5; they follow the sizes of the
     * settings preview (10, 14, 18, 22, 26 and 30 sp against the normal 18).
     */
    private static final int[] TEXT_ZOOMS = {55, 77, 100, 122, 144, 166};

    /**
     * The tab these views belong to; callbacks compare it with activity.getCurrentTab() to tell
     * whether the foreground tab is affected.
     */
    final BrowserWindow window;
    // Message 2 cancels a queued message 1; message 1 (sent 500 ms after a page finished) clears
    // pending.
    Handler handler = new Handler(Looper.getMainLooper(), new FactoryMessageCallback(this));
    // True while a page of this tab loads and shortly after; links followed then are redirects
    // and stay in the same page.
    boolean pending;

    public QiyuWebViewFactory(BrowserWindow window) {
        this.window = window;
    }

    /**
     * A new web view for this tab; it is not in the tab yet. Callers either add it themselves or
     * make it the pending view, which onPageStarted commits as the page after the current one.
     */
    public SwipeWebView createWebView(MainActivity activity, int index) {
        SwipeWebView view = new SwipeWebView(activity, window);
        // Setup runs before the view is returned, so a caller that loads a URL right away already
        // has the clients and preferences in place.
        setupWebView(activity, view, view.getSettings());
        return view;
    }

    public void setupWebView(MainActivity activity, SwipeWebView view, WebSettings settings) {
        // These settings are the same for every view; the preference-driven ones follow in
        // applySettings.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        // Each view gets its own client objects, but as inner classes of this factory they all
        // share its pending flag, handler and window.
        view.setWebViewClient(new QiyuWebViewClient(activity));
        view.setWebChromeClient(new QiyuChromeClient(activity));
        view.setDownloadListener(this);
        // Page scripts reach MyJavaScriptInterface as the global object Qiyu, for example
        // Qiyu.saveHTML(html).
        view.addJavascriptInterface(new MyJavaScriptInterface(), "Qiyu");
        view.setOnCreateContextMenuListener(this);
        // applySettings reads the preferences fresh on each call, so it can be rerun on a live
        // view after they change.
        applySettings(activity, view);
    }

    /**
     * Maps stored preferences onto the view: "userAgent" picks one of four user-agent strings,
     * "disableJS" and "ISNoImg" are inverted into enable flags, and "textFontSize" indexes
     * TEXT_ZOOMS.
     */
    public void applySettings(Context context, SwipeWebView view) {
        WebSettings settings = view.getSettings();
        // Any value other than 1 to 3, including the default 0, falls to the default user agent.
        switch ((int) PrefsStore.getPref(context, "userAgent", 0)) {
            case 1:
                settings.setUserAgentString(AppConstants.iPhoneUserAgent);
                break;
            case 2:
                settings.setUserAgentString(AppConstants.iPadUserAgent);
                break;
            case 3:
                settings.setUserAgentString(AppConstants.desktopUserAgent);
                break;
            default:
                // Null (before MainActivity has set it) gives the WebView's own default.
                settings.setUserAgentString(AppConstants.defaultUserAgent);
                break;
        }
        settings.setJavaScriptEnabled(!(boolean) PrefsStore.getPref(context, "disableJS", false));
        settings.setLoadsImagesAutomatically(!(boolean) PrefsStore.getPref(context, "ISNoImg", false));
        int fontSize = (int) PrefsStore.getPref(context, "textFontSize", 2);
        // Out-of-range sizes fall back to 100 percent; a stored 4 gives 144, while 6 or -1 gives
        // 100.
        settings.setTextZoom(fontSize >= 0 && fontSize < TEXT_ZOOMS.length ? TEXT_ZOOMS[fontSize] : 100);
        // Offline pages are opened as file:// URLs.
        settings.setAllowFileAccess(true);
    }

    /**
     * Stops loading, detaches the view and destroys it; after this the view must not be reused or
     * added anywhere.
     */
    public void recycleWebView(SwipeWebView view) {
        view.stopLoading();
        // The view leaves its parent before destroy, since WebView.destroy expects it to be out of
        // the view hierarchy.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    /**
     * The view is this tab's pending page or one in its content (the shown one, or the one sliding
     * in).
     */
    boolean isShownPage(WebView view) {
        // Content children are matched by parent, so a view removed from contentLayout stops
        // counting as shown.
        return view == window.getPendingWebView() || view.getParent() == window.contentLayout;
    }

    /**
     * Group 0 is the image menu and group 1 the link menu, as MainActivity.onContextItemSelected
     * reads them; the item intents carry "imageUrl", "url" and "title".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        WebView view = (WebView) v;
        // The hit test describes the element under the long press; text, plain page areas and
        // other types add no items, so no menu appears.
        WebView.HitTestResult result = view.getHitTestResult();
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Intent intent = new Intent();
            intent.putExtra("imageUrl", result.getExtra());
            // "url" starts as the image address, so a plain image (not inside a link) opens
            // itself.
            intent.putExtra("url", result.getExtra());
            // An image inside a link opens the link in a new tab.
            if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // requestFocusNodeHref answers later through the handler's message, after the menu
                // is built; the items below share the same intent instance that handler holds.
                view.requestFocusNodeHref(new UrlExtraHandler(this, intent).obtainMessage());
            }
            menu.add(0, 0, 0, "打开图片").setIntent(intent);
            menu.add(0, 1, 1, "新窗口打开").setIntent(intent);
            menu.add(0, 2, 2, "保存图片").setIntent(intent);
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            Intent intent = new Intent();
            intent.putExtra("url", result.getExtra());
            // The link title comes only from the asynchronous href reply, which goes to
            // TitleExtraHandler together with this shared intent.
            view.requestFocusNodeHref(new TitleExtraHandler(this, intent).obtainMessage());
            menu.add(1, 0, 0, "后台打开").setIntent(intent);
            menu.add(1, 1, 1, "新窗口打开").setIntent(intent);
            menu.add(1, 2, 2, "复制链接标题").setIntent(intent);
            menu.add(1, 3, 3, "复制链接地址").setIntent(intent);
            menu.add(1, 4, 4, "复制标题和链接").setIntent(intent);
        }
    }

    /**
     * Each download the WebView reports goes to DownloadManager's start dialog; the target path is
     * the "downloadPath" preference with the guessed name appended directly, so that preference
     * must end with a path separator.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.getInstance(window.activity).showStartDialog(url, fileName,
                PrefsStore.getPref(window.activity, "downloadPath", AppConstants.downloadsDir) + fileName, true, false, contentLength, mimetype, null);
    }

    /**
     * The colour that most of the icon's opaque pixels have, or 0 when none is opaque.
     */
    private static int mainColor(Bitmap icon) {
        // One int per pixel, read row by row with a stride equal to the width.
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        Map<Integer, Integer> counts = new HashMap<>();
        int main = 0;
        for (int pixel : pixels) {
            // Only opaque pixels count, and a colour replaces main only when its new count
            // strictly exceeds main's, so ties keep the colour met first; pixels A, B, B give A
            // after the first and B once B reaches 2. main starts at 0, whose alpha is 0 and never
            // counts, so the first opaque pixel always takes it.
            if (Color.alpha(pixel) == 255 && counts.merge(pixel, 1, Integer::sum) > counts.getOrDefault(main, 0)) {
                main = pixel;
            }
        }
        return main;
    }

    /**
     * One per web view; its activity supplies dialogs, preferences and the shared address and
     * progress bars.
     */
    class QiyuWebViewClient extends WebViewClient {
        final MainActivity activity;

        QiyuWebViewClient(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * The tab's pending view is committed here, once its page really starts: later pages are
         * dropped and it slides in as the next page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start in this tab sets pending; message 2 then drops a clear still queued
            // from an earlier page's finish, so it cannot end this load's pending state early.
            pending = true;
            handler.sendEmptyMessage(2);
            if (view == window.getPendingWebView()) {
                // Pages and URLs after the current one go first, so the new page lands right after
                // the current one and the two lists keep the same indexes.
                window.removePagesAfterCurrent();
                window.removeUrlsAfterCurrent();
                window.addPage(view);
                window.addUrl(url);
                window.setTouchEnabled(false);
                window.pushPage(view, BrowserWindow.ANIM_OUT_RIGHT, ((SwipeWebView) view).isIthomeDomain());
                // Clearing the pending view last means a later onPageStarted for the same view, as
                // after a redirect, does not commit it again.
                window.setPendingWebView(null);
            }
            if (isShownPage(view)) {
                window.setActive(true);
                // Only the foreground tab drives the shared address bar and progress bar; a
                // background tab only marks itself active.
                if (activity.getCurrentTab() == window) {
                    activity.setGoNextAsCancel(true);
                    activity.setUrlText(url);
                    activity.getLoadingProgress().startSlowProgress(0,
                            activity.getLoadingProgress().SLOW_FINAL_WIDTH);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Queued before the null check, so pending is cleared 500 ms after any finish, even
            // one without a URL, unless a new page start removes the message first.
            handler.sendEmptyMessageDelayed(1, 500);
            if (url == null) {
                return;
            }
            // The URL after redirects replaces the one recorded for this page; the bounds check
            // covers a view not in pages (-1) and a URL list shorter than the page list.
            int index = window.pages.indexOf(view);
            if (index >= 0 && index < window.getUrlCount()) {
                window.setUrl(index, url);
            }
            if (isShownPage(view)) {
                window.setActive(false);
                if (activity.getCurrentTab() == window) {
                    activity.setGoNextAsCancel(false);
                    activity.updateNavigationButtons(window.getPageCount(), window.currentIndex);
                    String title = view.getTitle();
                    // Shows the page title when it has one, otherwise the URL.
                    activity.setUrlText(TextUtils.isEmpty(title) ? url : title);
                    activity.getLoadingProgress().setProgress(100);
                }
            }
            // History is written for each finished URL of any view in this tab, shown or not,
            // unless incognito is on.
            if (!(boolean) PrefsStore.getPref(activity, "isIncognito", false)) {
                new BookmarkHistoryDao(activity).addHistory(url, view.getTitle(), System.currentTimeMillis());
            }
            // Cosmetic filtering waits for AdBlocker.ready like request blocking; an empty rule
            // string adds no style element.
            if ((boolean) PrefsStore.getPref(activity, "adblock", true) && AdBlocker.ready) {
                String rules = activity.getAdBlocker().getCosmeticRules(url);
                if (rules.length() > 0) {
                    // The rules sit inside a single-quoted JavaScript string and become the text
                    // of a new style element, appended to head or, when the page has none, to the
                    // document element.
                    view.evaluateJavascript("(function(){var s=document.createElement('style');s.innerHTML='"
                            + rules + "';(document.head||document.documentElement).appendChild(s);})()", null);
                }
            }
        }

        /**
         * A followed http(s) link opens as a new page of this tab; while a page is still loading
         * (pending) it is a redirect and stays in the same page. Other schemes go to the apps.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https stay in the browser; any other scheme is offered to other apps
            // when "startApp" is on and is never loaded here, since true is returned.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (pending) {
                    // Returning false lets this same view load the URL, so redirects during a load
                    // add no extra pages.
                    return false;
                }
                window.getHomeView().openUrl(url);
                return true;
            }
            if ((boolean) PrefsStore.getPref(activity, "startApp", true)) {
                try {
                    // ACTION_VIEW for the raw URL; if no app takes it or parsing fails, the
                    // exception is swallowed and nothing else happens.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Needs both the "adblock" preference, on by default, and a loaded AdBlocker; until it
            // is ready every request passes through.
            if ((boolean) PrefsStore.getPref(activity, "adblock", true) && AdBlocker.ready) {
                AdBlocker blocker = activity.getAdBlocker();
                if (blocker.isBlockedUrl(url) && !blocker.isWhitelisted(url)) {
                    // A whitelisted URL is never blocked even when a rule matches; a blocked
                    // request gets an empty text/plain body instead of a network fetch.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Asks for user name and password in a dialog titled with the host; the confirm listener
         * gets both fields and the WebView's handler.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler authHandler, String host, String realm) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText userNameField = new EditText(activity);
            userNameField.setHint("用户名");
            EditText passwordField = new EditText(activity);
            passwordField.setHint("密码");
            // The password variation masks the typed characters.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(userNameField);
            layout.addView(passwordField);
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setTitle(host)
                    .setView(layout)
                    .setPositiveButton(R.string.dialog_posi_confirm, new HttpAuthClickListener(this, userNameField, passwordField, authHandler))
                    .setNegativeButton(R.string.dialog_nega_cancel, new HttpAuthCancelListener(this, authHandler))
                    .create();
            // Back and outside touches cannot close it, leaving the two buttons as the way to
            // answer the request.
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * resend goes to the confirm listener and dontResend to the cancel listener; the WebView
         * waits for one of these messages, so the dialog cannot be cancelled.
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setTitle("重新提交表单")
                    .setMessage("该网页需要重新提交您之前填写的数据，是否继续？")
                    .setPositiveButton(R.string.dialog_posi_confirm, new SendMessageOnClickListener(this, resend))
                    .setNegativeButton(R.string.dialog_nega_cancel, new SendMessageOnCancelListener(this, dontResend))
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * One per web view; passes progress, titles, icons, fullscreen views and location prompts to
     * the activity.
     */
    class QiyuChromeClient extends WebChromeClient {
        final MainActivity activity;

        QiyuChromeClient(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress from background tabs or views that are not shown is ignored, so the shared
            // bar follows only the page the user sees.
            if (activity.getCurrentTab() == window && isShownPage(view)) {
                activity.getLoadingProgress().setProgress(newProgress);
                if (newProgress == 100) {
                    // The runnable shows the gesture tutor only the first time.
                    handler.post(new GestureTutorRunnable(this));
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are skipped, leaving the URL set in onPageStarted in place.
            if (activity.getCurrentTab() == window && isShownPage(view) && !TextUtils.isEmpty(title)) {
                activity.setUrlText(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // The page's domain colour is its icon's main colour; the bars take it when the page
            // is shown.
            ((SwipeWebView) view).setDomainColor(mainColor(icon));
            // Only the foreground tab's shown page recolours the toolbar now; other views just
            // keep the colour for later.
            if (activity.getCurrentTab() == window && isShownPage(view)) {
                activity.getToolbarColorManager().onPageChanged(view);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Fullscreen views, such as HTML5 video, go to the activity with the callback that
            // ends them; onHideCustomView leaves through exitFullscreenVideo.
            activity.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            activity.exitFullscreenVideo();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Both listeners get the callback and the origin, so the choice can be reported for
            // that origin.
            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setTitle("位置信息")
                    .setMessage(origin + " 想要使用您的位置信息")
                    .setPositiveButton("允许", new GeolocationAllowListener(this, callback, origin))
                    .setNegativeButton("拒绝", new GeolocationDenyListener(this, callback, origin))
                    .show();
        }
    }

    /**
     * Only methods marked with JavascriptInterface are visible to page scripts, and WebView calls
     * them on a background thread rather than the main thread.
     */
    public class MyJavaScriptInterface {
        /**
         * Called by the page script of MainActivity.saveCurrentPage with the page's HTML.
         */
        @JavascriptInterface
        public void saveHTML(String html) {
            // Forwards to the activity's static instance, which saves the HTML asynchronously.
            MainActivity.instance.saveWebPageAsync(html);
        }
    }

    /**
     * Copies the title of the focused link, with the suffix after it when one is given.
     */
    class CopyPageMenu implements MenuItem.OnMenuItemClickListener {
        final Context context;
        final WebView view;
        final String suffix;

        CopyPageMenu(Context context, WebView view, String suffix) {
            this.context = context;
            this.view = view;
            this.suffix = suffix;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The link data arrives later through requestFocusNodeHref, so the copy happens after
            // this click returns.
            Handler copyHandler = suffix == null ? new ClipboardTitleHandler(this)
                    : new ClipboardTitleSuffixHandler(this, suffix);
            view.requestFocusNodeHref(copyHandler.obtainMessage());
            // Returning true consumes the click, so the item's intent is not fired as well.
            return true;
        }
    }

    /**
     * Popup for a long-pressed image: open it in this tab or in a background tab.
     */
    class ImageLongClickMenu implements View.OnClickListener {
        final ItemLongClickedPopWindow popWindow;

        /**
         * Builds and shows the popup at once; x and y are offsets from the top-left of the view's
         * window.
         */
        ImageLongClickMenu(Context context, WebView view, int x, int y) {
            popWindow = new ItemLongClickedPopWindow(context, ItemLongClickedPopWindow.IMAGE_POPUPWINDOW,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView openImage = (TextView) popWindow.getView(R.id.tv_longclick_img_openImage);
            TextView openImageBackground = (TextView) popWindow.getView(R.id.tv_longclick_img_openImageBackground);
            openImage.setOnClickListener(this);
            openImageBackground.setOnClickListener(this);
            // Both text views go to ImageUrlTagHandler with the href request; onClick reads each
            // address back from its view's tag.
            view.requestFocusNodeHref(new ImageUrlTagHandler(this, openImage, openImageBackground).obtainMessage());
            popWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
        }

        @Override
        public void onClick(View v) {
            // The tag key is the view's own id, so each button keeps its URL under its own key.
            String url = (String) v.getTag(v.getId());
            if (v.getId() == R.id.tv_longclick_img_openImage) {
                window.getHomeView().openUrl(url);
            } else {
                // Any click other than the open-image view is taken as the background-tab button.
                window.activity.getTabManager().addTabFromLink(url, true);
            }
            // The popup closes after either choice.
            popWindow.dismiss();
        }
    }
}
