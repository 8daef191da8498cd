package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * An interstitial placement.
 */
public class InterstitialAdConfig extends ConfigItem {

    private final boolean showRemoveTip;
    private final String loadType;
    private final long minDelay;
    private final long maxDelay;

    InterstitialAdConfig(AdType adType, String adId, JSONObject json) {
        super(adType, adId, json);
        // Missing keys give no remove tip, "normal" preloading, and 0 for both wait bounds, so no
        // wait.
        showRemoveTip = json.optBoolean("showRemoveTip");
        loadType = json.optString("loadType", "normal");
        minDelay = json.optLong("minDelay");
        maxDelay = json.optLong("maxDelay");
    }

    /**
     * Whether closing the ad shows the once-a-day notice about removing ads.
     */
    public boolean isShowRemoveTip() {
        return showRemoveTip;
    }

    /**
     * "boot": loaded on show, then shown after an extra wait; anything else: preloaded.
     */
    public String getLoadType() {
        return loadType;
    }

    /**
     * Bounds in ms of the random wait between show() and the ad.
     */
    public long getMinDelay() {
        return minDelay;
    }

    public long getMaxDelay() {
        return maxDelay;
    }
}
