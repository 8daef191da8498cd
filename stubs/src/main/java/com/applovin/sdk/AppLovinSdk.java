// Stand-in for the AppLovin SDK: remembers that the app initialized it.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static boolean sInitialized;

    public static void initializeSdk(Context context) {
        sInitialized = true;
    }

    /** Whether initializeSdk ran. */
    public static boolean isInitialized() {
        return sInitialized;
    }
}
