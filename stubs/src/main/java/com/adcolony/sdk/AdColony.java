// Stand-in for the AdColony SDK: configures once per app id and fills interstitial requests from its own state.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beldedor.stubs.StubControl;

public class AdColony {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String sAppId;

    /** False for an empty app id; the zones need no registration here. */
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        sAppId = appId;
        return true;
    }

    /** Fills the zone on the main looper, or reports it unfilled while "adcolony" fails. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (sAppId == null) {
            return false;
        }
        StubControl.serve("adcolony", () -> listener.onRequestFilled(new AdColonyInterstitial(listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }
}
