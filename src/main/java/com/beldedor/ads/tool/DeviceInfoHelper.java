/*
 * Reads two pieces of device state as short strings: the type of the active network connection and
 * the screen orientation. Both methods are static, keep no state, and read fresh system values on
 * each call.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfoHelper {

    /**
     * "wifi", "mobile", "other", or "none" without a connection.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the method
        // returns "none" rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /**
     * "l" in landscape, "p" otherwise.
     */
    public static String getOrientation(Context context) {
        // Square and undefined orientations also give "p", because only landscape is tested.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p";
    }
}
