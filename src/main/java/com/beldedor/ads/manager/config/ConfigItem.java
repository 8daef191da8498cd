/*
 * Reads the settings that all placement kinds share from the placement's JSON object, once, in the
 * constructor, into final fields. Subclasses read their own extra keys after it.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.rule.ShowRule;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One placement of the ad config, under the key "&lt;adtype&gt;_&lt;placement&gt;". Its networks are
 * listed in priority order.
 */
public class ConfigItem {

    private final AdType adType;
    private final String adId;
    private final RequestStrategyFactory.StrategyType strategyType;
    private final ArrayList<AffInfo> affInfos = new ArrayList<>();
    private final boolean onlyWifi;
    private final long preloadDelay;
    private final ShowRule showRule;

    ConfigItem(AdType adType, String adId, JSONObject json) {
        this.adType = adType;
        this.adId = adId;
        // Defaults to Parallel; a name that is not a StrategyType constant throws and fails the
        // whole config parse.
        strategyType = RequestStrategyFactory.StrategyType.valueOf(json.optString("strategyType", "Parallel"));
        onlyWifi = json.optBoolean("onlyWifi");
        preloadDelay = json.optLong("preloadDelay");
        JSONObject rule = json.optJSONObject("showRule");
        // A missing showRule gives null, which ShowLimiter treats as no limit.
        showRule = rule == null ? null : new ShowRule(rule);
        JSONArray networks = json.optJSONArray("networks");
        // A missing networks array leaves the list empty.
        for (int i = 0; networks != null && i < networks.length(); i++) {
            affInfos.add(new AffInfo(networks.optJSONObject(i)));
        }
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * The placement, without the ad type prefix.
     */
    public String getAdId() {
        return adId;
    }

    public RequestStrategyFactory.StrategyType getStrategyType() {
        return strategyType;
    }

    public ArrayList<AffInfo> getAffInfos() {
        // The list itself, not a copy.
        return affInfos;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public long getPreloadDelay() {
        return preloadDelay;
    }

    /**
     * Null when the placement has no show rule.
     */
    public ShowRule getShowRule() {
        return showRule;
    }
}
