package com.beldedor.ads;

import android.content.Context;

/**
 * Entry point of the ads SDK: keeps the application context and the time of init.
 */
public class BeldedorAdsSdk {

    private static Context sContext;
    private static long sInitTimestamp;
    private static String sManifestPackageName;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sInitTimestamp = System.currentTimeMillis();
    }

    public static Context getContext() {
        return sContext;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    public static void setManifestPackageName(String manifestPackageName) {
        sManifestPackageName = manifestPackageName;
    }
}
