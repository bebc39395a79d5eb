/*
 * Holds app-wide constants and a few mutable static fields that the rest of the app reads and
 * assigns. These cover user-agent strings, search and suggestion URL prefixes, storage directories
 * built from the root path, remote endpoints, and layout measurements filled in at runtime. The
 * directory paths are concatenated once, when the class is first loaded, so they keep whatever
 * root path was reported at that moment.
 */
package com.jalvanex.qiyubrowser.util;

import android.os.Build;
import android.view.ViewGroup;

public class AppConstants {

    /**
     * Mutable and shared by every caller; it stays null until some code assigns it.
     */
    public static String currentUrl;

    public static final String iPhoneUserAgent="Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
    public static final String iPadUserAgent="Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
    public static final String desktopUserAgent="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36 ";

    /**
     * The WebView's own user agent with " Qiyu/1.10" appended; MainActivity sets it at start-up.
     */
    public static String defaultUserAgent;

    /**
     * Each search URL ends with its query parameter name and '=', so the caller appends the
     * encoded query text directly.
     */
    public static final String baiduSearchUrl ="https://m.baidu.com/s?from=YOUR_PARTNER_ID&word=";
    public static final String sogouSearchUrl ="https://m.sogou.com/web/searchList.jsp?keyword=";
    public static final String bingSearchUrl ="https://www.bing.com/search?q=";
    public static final String googleSearchUrl ="https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=";

    /**
     * The wd value sits in the middle of the string with a fixed literal, so, unlike the search
     * URLs, this is not a prefix that a query can simply be appended to.
     */
    public static final String baiduSuggestUrl ="http://m.baidu.com/su?from=YOUR_PARTNER_ID&"
            + "wd=关键词&ie=utf-8&action=opensearch";

    public static final long requestTimeout =10L;

    public static final String downloadsDir = FileDirUtils.getRootPath() + "Qiyu_downloads/";
    /**
     * Unlike downloadsDir this path has no trailing slash, so a separator is needed before
     * appending a file name.
     */
    public static final String screenshotsDir=FileDirUtils.getRootPath() + "Qiyu_downloads/Qiyu_screenshots";

    public static final String offlinePagesDir = FileDirUtils.getRootPath() + "Qiyu_downloads/off_html";
    public static final String weatherApiUrl = "http://api.provider.example/api/xzs/tq/t/";
    public static final String aqiApiUrl = "http://api.provider.example/api/xzs/aqi/citys/";
    public static final String keywordsApiUrl = "http://search-api.provider.example/get/keywords.aspx?t=android";

    public static final int defaultGridColumns=9;

       public static final String homePageUrl="qiyu:home";
    /**
     * These start at 0 and scrollThreshold at 0.0f until runtime code assigns measured values.
     */
    public static int toolbarHeight = 0;
    public static int navigationBarHeight = 0;
    public static float scrollThreshold;

    public static final String registerUrl="http://account.provider.example/m/reg.aspx";
    public static final String forgotPasswordUrl="http://account.provider.example/m/forgetpassword.aspx";

    public static final String[] colorNames = {"red", "blue", "purple", "yellow"};

    /**
     * A single shared instance, so any code that changes its width or height changes it for every
     * view holding it.
     */
    public static final ViewGroup.LayoutParams matchParentLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Read once at class load and fixed for the life of the process.
     */
    public static final int sdkVersion= Build.VERSION.SDK_INT;
    public static int navBarThreshold =162;
    public static float swipeThreshold;


}
