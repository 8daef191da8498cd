/*
 * Writes the analytics channel's log lines under the tag the caller passes. Messages go through
 * String.valueOf, so a null message logs as "null".
 */
package com.beldedor.channel.utils;

import android.util.Log;

/**
 * Log output of the analytics channel; callers guard verbose output with Constants.sOpenLog.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * This overload logs only the throwable with its stack trace and no message text.
     */
    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
