/*
 * canShow and recordShow share three preference values per placement, keyed by its type and id:
 * the day of the count, the count and the last show time. A count stored under an earlier day
 * reads as zero.
 */
package com.beldedor.ads.manager.rule;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.tool.SpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The show frequency limit of a placement's show rule (maxShowsPerDay, minIntervalMillis; 0 means
 * no limit), counted in SharedPreferences so it holds across restarts.
 */
public class ShowLimiter {

    public static boolean canShow(ConfigItem config) {
        ShowRule rule = config.getShowRule();
        if (rule == null) {
            return true;
        }
        String key = config.getAdType() + "_" + config.getAdId();
        // With maxShowsPerDay 3, a fourth show today is refused once three have been recorded.
        if (rule.maxShowsPerDay > 0 && todayCount(key) >= rule.maxShowsPerDay) {
            return false;
        }
        long last = SpHelper.getLong(BeldedorAdsSdk.getContext(), "show_last_" + key);
        // With minIntervalMillis 60000, a show 30 s after the last one is refused.
        return System.currentTimeMillis() - last >= rule.minIntervalMillis;
    }

    public static void recordShow(ConfigItem config) {
        String key = config.getAdType() + "_" + config.getAdId();
        long count = todayCount(key) + 1;
        SpHelper.putLong(BeldedorAdsSdk.getContext(), "show_day_" + key, today());
        SpHelper.putLong(BeldedorAdsSdk.getContext(), "show_count_" + key, count);
        SpHelper.putLong(BeldedorAdsSdk.getContext(), "show_last_" + key, System.currentTimeMillis());
    }

    private static long todayCount(String key) {
        if (SpHelper.getLong(BeldedorAdsSdk.getContext(), "show_day_" + key) != today()) {
            return 0;
        }
        return SpHelper.getLong(BeldedorAdsSdk.getContext(), "show_count_" + key);
    }

    private static long today() {
        // The local date as a yyyyMMdd number, so the count turns over at local midnight.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }
}
