/*
 * Answers ad-block questions about a URL from filter tables kept in static fields, so every
 * instance shares one copy: whether the URL is blocked or white-listed, whether it is a
 * search-results page, and which cosmetic hide rules apply to its host. loadFilters fills the
 * tables from AdblockStorage and releaseData drops them. Before loading, or after release, the
 * checks return false and getCosmeticRules returns "".
 */
package com.jalvanex.qiyubrowser.adblock;

import android.content.Context;

import com.jalvanex.qiyubrowser.database.AdblockStorage;
import com.jalvanex.qiyubrowser.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 浏览器中的广告过滤类
 */

public class AdBlocker {
    /**
     * Hide rules keyed by host, plus the key "general" for rules used on every page.
     */
    private static HashMap<String, String> cosmeticRules;
    /**
     * Maps a 4-char URL window to how far isBlockedUrl jumps ahead; 0 means an 8-char pattern key
     * may end there.
     */
    private static HashMap<String, Integer> urlSkips;
    private static HashMap<String, Pattern> whitePatterns;
    private static HashMap<String, Integer> whiteSkips;
    /**
     * Block patterns keyed by the 8 chars ending where a zero skip entry was hit; each must match
     * the whole URL.
     */
    private static HashMap<String, Pattern> urlPatterns;
    private static List<List<String>> searchRules; // [[key1,key2],...]
    public static boolean loading;
    /**
     * Set only when all four URL tables have loaded; cosmeticRules may still be null.
     */
    public static boolean ready;

    private Context context;


    public AdBlocker(Context context) {
        this.context = context;
    }

    public static void loadFilters(final Context context) {
        loading = true;
        AdblockStorage adblockStorage = new AdblockStorage(context);
        // Load errors are swallowed, so any table not yet read keeps its previous value or stays
        // null.
        try {
            urlPatterns = adblockStorage.loadFilters();
            urlSkips = adblockStorage.loadFilterHelpers();
            whitePatterns = adblockStorage.loadWhiteFilters();
            whiteSkips = adblockStorage.loadWhiteFilterHelpers();
            cosmeticRules = adblockStorage.loadHide();
        } catch (Exception e) {
        }
        if (urlPatterns != null && urlSkips != null && whitePatterns != null && whiteSkips != null) {
            ready = true;
        }
        initSearchRules();
        loading = false;
        Logger.e("TAG", "广告过滤数据加载完成");
    }

    /**
     * Each inner list is one rule, and all of its keywords must occur in the URL.
     */
    private static void initSearchRules() {
        searchRules = new ArrayList<>();
        //add Baidu rules
        List<String> baiduMobileRule = new ArrayList<>();
        baiduMobileRule.add("m.baidu.com");
        baiduMobileRule.add("word=");
        List<String> baiduDesktopRule = new ArrayList<>();
        baiduDesktopRule.add("www.baidu.com");
        baiduDesktopRule.add("wd=");
        searchRules.add(baiduMobileRule);
        searchRules.add(baiduDesktopRule);
    }

    public static void copyDatabase(Context context) {
        try {
            InputStream is = context.getAssets().open("adblock.db");
            // Creates the databases directory first, because FileOutputStream fails when the
            // parent directory is missing.
            context.getDatabasePath("adblock.db").getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(context.getDatabasePath("adblock.db"));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //   拼接通用过滤规则与该网址域名对应的过滤规则
    public String getCosmeticRules(String url) {
        // cosmeticRules is filled by loadFilters, so this returns "" until the filters are loaded.
        if (cosmeticRules == null)
            return "";
        String rules = "";
        try {
            rules += cosmeticRules.get("general");
            final String host = getHost(url);
            final String simplified = getSimplifiedHost(url);
            // The simplified host is added only when it differs, so a host without a prefix
            // doesn't get its rules twice.
            if (cosmeticRules.get(host) != null) {
                rules += " " + cosmeticRules.get(host);
            }
            if (!simplified.equals(host) && cosmeticRules.get(simplified) != null) {
                rules += " " + cosmeticRules.get(simplified);
            }
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
        //防止出现过滤规则 中 不该出现的"'"导致的语法错误
        return rules.replace("'", "\\'");
    }

    public boolean isBlockedUrl(String url) {
        if (urlSkips != null && urlPatterns != null) {
            for (int pos = 8; pos <= url.length(); ) {
                String KEY = url.substring(pos - 4, pos);
                if (urlSkips.containsKey(KEY) && urlSkips.get(KEY) > 0) {
                    pos += urlSkips.get(KEY);
                    continue;
                } else if (urlSkips.containsKey(KEY) && urlSkips.get(KEY) == 0) {
                    KEY = url.substring(pos - 8, pos);
                    if (urlPatterns.containsKey(KEY) && urlPatterns.get(KEY).matcher(url).matches()) {
                        return true;
                    }
                    pos += 1;
                } else {
                    pos += 5;
                }
            }
        }
        return false;
    }

    public boolean isWhitelisted(String url) {
        if (whiteSkips != null && whitePatterns != null) {
            // Same skip-table scan as isBlockedUrl, using the white-list tables; a URL shorter than 8
            // chars never enters the loop and returns false.
            for (int pos = 8; pos <= url.length(); ) {
                String KEY = url.substring(pos - 4, pos);
                if (whiteSkips.containsKey(KEY) && whiteSkips.get(KEY) > 0) {
                    pos += whiteSkips.get(KEY);
                    continue;
                } else if (whiteSkips.containsKey(KEY) && whiteSkips.get(KEY) == 0) {
                    KEY = url.substring(pos - 8, pos);
                    if (whitePatterns.containsKey(KEY) && whitePatterns.get(KEY).matcher(url).matches()) {
                        return true;
                    }
                    pos += 1;
                } else {
                    pos += 5;
                }
            }
        }
        return false;
    }

    public boolean matchesSearchRule(String url) {
        boolean allMatch = false;
        if (searchRules != null) {
            for (List<String> condition : searchRules) {
                for (String keyword : condition) {
                    if (!(allMatch = url.contains(keyword))) {
                        break;
                    }
                }
                if (allMatch) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getSimplifiedHost(String url) throws URISyntaxException {
        int i = url.indexOf('/', url.indexOf("://") + 3);
        if (i != -1) {
            url = url.substring(0, i);
        }
        String host = new URI(url).getHost();
        if (host != null) {
            if ((host.startsWith("www.")) || (host.startsWith("wap."))) {
                url = host.substring(4);
            } else if (host.startsWith("m.")) {
                url = host.substring(2);
            } else {
                url = host;
            }
        }
        return url;
    }

    /**
     * Same cut as getSimplifiedHost, but the host is kept whole, or the cut string is returned if
     * there is none.
     */
    private String getHost(String url) throws URISyntaxException {
        int i = url.indexOf('/', url.indexOf("://") + 3);
        if (i != -1) {
            url = url.substring(0, i);
        }
        String host = new URI(url).getHost();
        if (host != null) {
            return host;
        }
        return url;
    }

    /**
     * Afterwards the URL checks return false and getCosmeticRules returns "" until loadFilters
     * runs again; searchRules is kept.
     */
    public static void releaseData() {
        urlSkips = null;
        whiteSkips = null;
        cosmeticRules = null;

        whitePatterns = null;
        urlPatterns = null;
    }
}
