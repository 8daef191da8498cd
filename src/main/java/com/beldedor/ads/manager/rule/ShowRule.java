package com.beldedor.ads.manager.rule;

import org.json.JSONObject;

/**
 * When a placement may show, read from its "showRule" object.
 */
public class ShowRule {

    private final long delayMillis;
    private final String showOrder;
    final int maxShowsPerDay;
    final long minIntervalMillis;

    public ShowRule(JSONObject json) {
        delayMillis = json.optLong("delayMillis");
        // isNull is also true for a missing key, so absence gives null rather than optString's
        // empty string.
        showOrder = json.isNull("showOrder") ? null : json.optString("showOrder");
        // Missing limits give 0, which ShowLimiter treats as no limit.
        maxShowsPerDay = json.optInt("maxShowsPerDay");
        minIntervalMillis = json.optLong("minIntervalMillis");
    }

    /**
     * Ms after SDK init before the placement may show.
     */
    public long getDelayMillis() {
        return delayMillis;
    }

    /**
     * The network to show first when it has an ad ready, or null.
     */
    public String getShowOrder() {
        return showOrder;
    }
}
