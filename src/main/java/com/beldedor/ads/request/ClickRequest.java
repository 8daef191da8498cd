/*
 * Fire-and-forget: send returns at once, and the work-thread task only logs the status or the
 * failure.
 */
package com.beldedor.ads.request;

import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Click tracking: a GET of the URL on the work thread; the answer is not read.
 */
public class ClickRequest {

    public static void send(final String url) {
        // A null or empty URL sends nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Each wait is capped at 15 s, so a stalled server holds the work thread for
                    // at most that long per phase.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // getResponseCode is what sends the request; no body is read.
                    LogHelper.i("ClickRequest " + url + ": " + conn.getResponseCode());
                } catch (Exception e) {
                    LogHelper.w("ClickRequest " + url + ": " + e.getMessage());
                } finally {
                    if (conn != null) {
                        // Disconnects on every path, including failures.
                        conn.disconnect();
                    }
                }
            }
        }, 0);
    }
}
