/*
 * Builds the query strings of the analytics endpoints and sends each one as a single blocking HTTP
 * request, returning the reply text or null. The config, data, user and install calls all go
 * through request, which chooses GET or POST by whether a body is given, sets timeouts and reads
 * the whole reply. Every call except the config one appends the shared app and device ids from
 * ids. Because each call blocks until a reply or a timeout, callers run them off the main thread,
 * where Android forbids network access.
 */
package com.beldedor.channel;

import android.content.Context;
import android.provider.Settings;

import com.beldedor.channel.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the analytics back end. Its base URL is the system property
 * "beldedor.analytics.server" (default http://127.0.0.1:8900). Each request carries the ids of
 * this app and device; a failed request gives null.
 */
class HttpSender {
    private static final String TAG = Constants.TAG_PREFIX + "Http";
    static final String SERVER_PROPERTY = "beldedor.analytics.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8900";

    /** The key config: {"config_ver":..,"keys":{key:{"open":..}}}. */
    static String getConfig(Context context, String productId, String channelId) {
        // The config request carries only product, channel and version, not the full id set the
        // other endpoints send.
        return request("/config?pid=" + enc(productId) + "&cid=" + enc(channelId)
                + "&ver=" + ChannelS.getInstance().getVersionCode(context), null);
    }

    /** Posts event records (Util.getDataFormat); the reply is {"content":"ok","date":ms}. */
    static String sendData(Context context, String data) {
        return request("/data?" + ids(context), data);
    }

    /** Reply {"success":true,"userId":..,"statusCode":200 for a new user}. */
    static String getUserId(Context context) {
        return request("/user?" + ids(context), null);
    }

    /** The install report of a promotion package; the reply is "ok". */
    static String sendAppsflyer(Context context) {
        ChannelS s = ChannelS.getInstance();
        // The body "" is not null, so this request goes out as a POST with an empty body, not as a
        // GET.
        return request("/install?" + ids(context) + "&promotion=" + enc(s.getPromotionId(context))
                + "&subc=" + enc(s.getPromotionSubc(context)) + "&click=" + enc(s.getPromoteSubClickId(context)), "");
    }

    private static String ids(Context context) {
        ChannelS s = ChannelS.getInstance();
        // Every value passes through enc, so a null becomes an empty parameter; for example, a
        // null advertising id gives "aid=".
        return "pid=" + enc(s.getProductId(context)) + "&cid=" + enc(s.getChannelId(context))
                + "&uid=" + enc(ChannelSQL.quryKeyConfigData(context, "userId"))
                + "&ver=" + s.getVersionCode(context) + "&sdk=" + Constants.SDK_VERSION
                + "&pkg=" + enc(context.getPackageName())
                + "&did=" + enc(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                + "&aid=" + enc(s.getAdvertisingId(context));
    }

    /**
     * Null text and any encoding failure both give "", so a parameter is never dropped from the
     * query, only left empty.
     */
    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GET when body is null, else POST of the body; the reply text on HTTP 200, else null. */
    private static String request(String pathAndQuery, String body) {
        HttpURLConnection conn = null;
        try {
            // The server is read on every request, so setting the system property at runtime takes
            // effect on the next call.
            String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
            conn = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
            // The connect and read timeouts of 10 and 15 seconds bound how long one call can
            // block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                // The declared length is the byte count of the UTF-8 body, not the string length.
                // For example, two non-ASCII characters may take 4 or 6 bytes.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // Any status other than 200, including other 2xx codes, counts as failure and gives
            // null. The code is logged together with the path and query.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, pathAndQuery + " -> HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop stops on any result of 0 or
            // less.
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.w(TAG, "request failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path, whether the request succeeded, got a bad status or
            // threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
