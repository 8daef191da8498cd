package com.beldedor.ads.tool;

import android.content.Context;

/**
 * Asks Google Play services for the advertising id, through its client library when the app links
 * it. Without Play services the lookup throws; callers record the failure.
 */
public class AdvertisingIdClient {

    private static final String GMS_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /** Blocks; not on the main thread. Throws when Play services or its client library is absent. */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Called by reflection so the SDK builds and runs without the Play services client. Errors
        // come out as ClassNotFoundException or wrapped in InvocationTargetException.
        Object info = Class.forName(GMS_CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        return new AdInfo((String) info.getClass().getMethod("getId").invoke(info),
                (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info));
    }
}
