/*
 * Stores and reads long values in one private preferences file of the SDK; a key that was never
 * written reads as 0.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    private static final String NAME = "beldedor_ads";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, but a read straight after it already sees the
        // new value.
        sp(context).edit().putLong(key, value).apply();
    }
}
