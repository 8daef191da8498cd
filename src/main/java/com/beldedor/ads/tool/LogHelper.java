/*
 * Writes the SDK's log lines under two tags, one for internal messages and one for messages to the
 * app developer, so that each stream can be filtered apart.
 */
package com.beldedor.ads.tool;

import android.util.Log;

/**
 * SDK logging. The cpLog* methods are the messages meant for the app developer.
 */
public class LogHelper {

    private static final String TAG = "BeldedorAds";
    private static final String CP_TAG = "BeldedorAds_CP";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so every call writes a line.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void cpLogI(String msg) {
        Log.i(CP_TAG, String.valueOf(msg));
    }

    public static void cpLogW(String msg) {
        Log.w(CP_TAG, String.valueOf(msg));
    }

    public static void cpLogE(String msg) {
        Log.e(CP_TAG, String.valueOf(msg));
    }
}
