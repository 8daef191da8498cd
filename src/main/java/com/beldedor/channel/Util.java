package com.beldedor.channel;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the analytics channel: provider URIs, device state, number parsing, the key config and
 * the wire record of an event.
 */
public class Util {

    /** Ends each event record on the wire; the fields inside one are joined by Constants.DATA_SPLIT. */
    static final String RECORD_SPLIT = "\n";

    static String getAuthority(Context context) {
        // The content provider authority, for example "com.example.game.beldedor.channel".
        return context.getPackageName() + ".beldedor.channel";
    }

    static Uri getUri(Context context, String table) {
        return Uri.parse("content://" + getAuthority(context) + "/" + table);
    }

    /** True when the separate statistics SDK is linked; the built-in channel then stays off. */
    static boolean analysisSdkExists() {
        try {
            // Catching Throwable means a class that fails to link or initialize also counts as
            // absent.
            Class.forName("com.hola.sdk.HolaAnalysis");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    static int getVersionCode(Context context) {
        try {
            // If the package cannot be looked up, the result is 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The asset's text, or null when it cannot be read. */
    public static String loadFromAssetsFile(String name, Resources resources) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The whole asset is decoded at once, so a multi-byte character split across two reads
            // stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Index into Constants.NET_STATE: 0 no network, 1 wifi or other fixed line, 2 2G, 3 3G, 4 4G and
     * later.
     */
    static int getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network that is not mobile (wifi, ethernet and the like) is 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Every subtype not listed, including NETWORK_TYPE_UNKNOWN, counts as 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    /** Bad or empty text gives 0. */
    static long parseLong(String s) {
        try {
            // trim lets " 42 " parse as 42. A null input, or a value too large for a long, gives
            // 0.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Bad or empty text gives 0. */
    static int parseInt(String s) {
        try {
            // A value outside the int range, such as "3000000000", gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Offset of the server clock from the local one, as stored after the last send. */
    static long getCorrectionTime(Context context) {
        // 0 when no offset has been stored yet.
        return parseLong(ChannelSQL.quryKeyConfigData(context, "sql_offset_time"));
    }

    /** Day key of the counters: local midnight of today in ms. */
    static long getDate() {
        // Uses the device's time zone. For example, 14:35 today gives today at 00:00:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** One event on the wire: eventNet, type, date, key, value, extra key, then RECORD_SPLIT. */
    static String getDataFormat(int eventNet, int type, long date, String key, String value, String keyExtra) {
        String s = Constants.DATA_SPLIT;
        // A null value or extra becomes an empty field, so each record always has six fields. For
        // example, (1, 2, 1000, "k", null, null) gives 1 S 2 S 1000 S k S S and then "\n", where S
        // is DATA_SPLIT. A field must not contain S.
        return eventNet + s + type + s + date + s + key + s + (value == null ? "" : value) + s
                + (keyExtra == null ? "" : keyExtra) + RECORD_SPLIT;
    }

    /** The "keys" JSON of the key config as key -> that key's config JSON; empty when unreadable. */
    static HashMap<String, String> parserToHashMap(String keys) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(keys);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // optString gives a nested object as its JSON text, which getOpen(String) parses
                // back.
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    static boolean getOpen(String json) {
        try {
            // Empty text means no config, so the key is on. Text that will not parse is also
            // treated as on.
            return getOpen(TextUtils.isEmpty(json) ? null : new JSONObject(json));
        } catch (Exception e) {
            return true;
        }
    }

    /** A key is on unless its config says "open": false; no config means on. */
    static boolean getOpen(JSONObject json) {
        // The string "false" also turns a key off. Any other value that is not a boolean leaves it
        // on.
        return json == null || json.optBoolean(Constants.JSON_KEY_CONFIG_KEY_OPEN, true);
    }

    /** The maps of a map event as a JSON array of objects. */
    static String getStringByMaps(List<Map<String, String>> maps) {
        JSONArray array = new JSONArray();
        if (maps != null) {
            for (Map<String, String> map : maps) {
                // A null map becomes {}, so the array keeps one entry per map.
                array.put(new JSONObject(map == null ? new HashMap<String, String>() : map));
            }
        }
        return array.toString();
    }
}
