package com.jalvanex.qiyubrowser.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: unit conversion, the soft keyboard, the clipboard, URL checks
 * and text formatting.
 */
public class DensityUtil {

    /**
     * A scheme such as "http://", "https://" or "ftp://" at the start of the text.
     */
    private static final Pattern schemePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    /**
     * Either text with a scheme, or a host name with a dot and a letter TLD (or an IPv4 address),
     * optionally followed by a port and a path.
     */
    private static final Pattern urlPattern = Pattern.compile(
            "^(?:[a-zA-Z][a-zA-Z0-9+.-]*://\\S+"
                    + "|(?:(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}"
                    + "|\\d{1,3}(?:\\.\\d{1,3}){3})(?::\\d{1,5})?(?:[/?#]\\S*)?)$");

    /**
     * One shared generator for all randomInt calls.
     */
    private static final Random random = new Random();

    public static int dip2px(Context cxt, float dpValue) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 2.75 is 27.5,
        // giving 28; negative values are rounded towards zero.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True for "http://x", "https://x/y", "www.baidu.com" or "baidu.com"; false for plain words.
     */
    public static boolean isUrl(String text) {
        // Trimmed first, so surrounding spaces still match; "localhost" and "a.b" fail, since a
        // host needs a dot and a TLD of at least two letters.
        return text != null && urlPattern.matcher(text.trim()).matches();
    }

    public static boolean hasScheme(String url) {
        // A host alone such as "baidu.com" has no scheme and gives false.
        return url != null && schemePattern.matcher(url.trim()).matches();
    }

    /**
     * Hides the soft keyboard from the window the view is in; a null view (no focus) does nothing.
     */
    public static void hideSoftInput(View view, Context cxt) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0: hidden in every case, not only when it was shown implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view, Context cxt) {
        // Focus is requested first, since the keyboard opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void copyToClipboard(Context cxt, String text) {
        ClipboardManager cm = (ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only a description of the clip; pasting uses the text alone.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The text of the first clipboard item, or null when the clipboard holds nothing.
     */
    public static String getClipboardText(Context cxt) {
        ClipboardManager cm = (ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns a URI or intent item into text as well.
        CharSequence text = clip.getItemAt(0).coerceToText(cxt);
        return text == null ? null : text.toString();
    }

    /**
     * Value for the "r" query parameter, so that caches never answer the request.
     */
    public static String cacheBuster() {
        // Milliseconds, so two calls within the same millisecond give the same value.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void vibrate(Context cxt, long milliseconds) {
        Vibrator vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission.
        vibrator.vibrate(milliseconds);
    }

    public static String getVersionName(Context cxt) {
        try {
            return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "" when the package cannot be found.
            return "";
        }
    }

    /**
     * URL-encodes the city name (UTF-8) for use in a URL path.
     */
    public static String encodeCity(String city) {
        // Spaces become %20, not "+".
        return Uri.encode(city);
    }

    /**
     * Size in megabytes with two decimals, e.g. "1.50M"; 0 gives "0.00M".
     */
    public static String formatSize(long size) {
        // Locale.US keeps the dot as decimal separator; 1572864 bytes gives "1.50M".
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // max must not be below min, or nextInt throws IllegalArgumentException; randomInt(1, 6)
        // gives 1 + nextInt(6), so 1 to 6.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
