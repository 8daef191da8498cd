package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * A banner, rectangle or rewarded video placement.
 */
public class AdConfig extends ConfigItem {

    private final long minWatchTime;
    private final boolean showAd;

    AdConfig(AdType adType, String adId, JSONObject json) {
        super(adType, adId, json);
        minWatchTime = json.optLong("minWatchTime");
        showAd = json.optBoolean("showAd", true);
    }

    /**
     * Ms a rewarded video must play before the reward is given.
     */
    public long getMinWatchTime() {
        return minWatchTime;
    }

    /**
     * False when the placement is switched off: the video wrapper then rewards without a video.
     */
    public boolean isShowAd() {
        return showAd;
    }
}
