// Stand-in for the Appnext SDK: remembers that the app initialized it.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    private static boolean sInitialized;

    public static void init(Context context) {
        sInitialized = true;
    }

    /** Whether init ran. */
    public static boolean isInitialized() {
        return sInitialized;
    }
}
