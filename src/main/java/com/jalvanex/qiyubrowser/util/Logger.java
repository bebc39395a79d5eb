package com.jalvanex.qiyubrowser.util;

import android.util.Log;

public class Logger {

    /**
     * Logs at error level; a null message is logged as "null".
     */
    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into "null", since Log.e throws on a null message.
        Log.e(tag, String.valueOf(msg));
    }
}
