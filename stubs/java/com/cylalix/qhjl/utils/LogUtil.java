package com.cylalix.qhjl.utils;

import android.util.Log;

/**
 * Stand-in for the cylalix SDK's LogUtil: debug and error logging.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
