/*
 * parse builds the placements and house ads into new collections and swaps them in only after
 * every entry has parsed; load wraps it and only logs failures. Each placement becomes an
 * InterstitialAdConfig, an ExitAdConfig or a plain AdConfig according to the type prefix of its
 * key. The typed getters return null for a key of another kind. The retry settings give a count
 * and a list of intervals whose last entry repeats.
 */
package com.beldedor.ads.manager.config;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.channel.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad config, read from assets/ad_config.json by BeldedorAdsSdk.init: the placements under
 * "&lt;adtype&gt;_&lt;placement&gt;" keys, the house ads, and the load delay and retry settings.
 */
public class AdConfigManager {

    static final String FILE = "ad_config.json";

    /**
     * When set, the wrappers use the "&lt;adtype&gt;_local_default" placements.
     */
    public static boolean useLocalDefault = false;

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private Map<String, ConfigItem> configs = new LinkedHashMap<>();
    private ArrayList<AdInfo> innerAds = new ArrayList<>();
    private JSONObject initDelays = new JSONObject();
    private int maxRetryCount;
    private JSONArray retryIntervals = new JSONArray();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        try {
            // Any failure, such as a missing file, bad JSON or an unknown ad type, is only logged.
            parse(Util.loadFromAssetsFile(FILE, context.getResources()));
        } catch (Exception e) {
            LogHelper.e("AdConfigManager load: " + e.getMessage());
        }
    }

    void parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Map<String, ConfigItem> items = new LinkedHashMap<>();
        JSONObject placements = json.optJSONObject("placements");
        Iterator<String> keys = placements == null ? null : placements.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // Split at the first '_': interstitial_main_menu gives type INTERSTITIAL and id
            // main_menu; a key without '_' throws and fails the parse.
            int split = key.indexOf('_');
            AdType type = AdType.valueOf(key.substring(0, split).toUpperCase());
            String adId = key.substring(split + 1);
            JSONObject item = placements.getJSONObject(key);
            items.put(key, type == AdType.INTERSTITIAL ? new InterstitialAdConfig(type, adId, item)
                    : type == AdType.EXIT ? new ExitAdConfig(type, adId, item) : new AdConfig(type, adId, item));
        }
        ArrayList<AdInfo> ads = new ArrayList<>();
        JSONArray list = json.optJSONArray("innerAds");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(new AdInfo(list.getJSONObject(i)));
        }
        // Reached only once every placement and house ad has parsed; a failure before this leaves
        // the old ones in place.
        configs = items;
        innerAds = ads;
        // Missing keys fall back to an empty delay object, zero retries and no intervals.
        initDelays = json.has("initDelay") ? json.getJSONObject("initDelay") : new JSONObject();
        maxRetryCount = json.optInt("maxRetryCount");
        retryIntervals = json.has("retryIntervals") ? json.getJSONArray("retryIntervals") : new JSONArray();
    }

    /**
     * All placements, in file order.
     */
    public ArrayList<ConfigItem> getConfigItems() {
        return new ArrayList<>(configs.values());
    }

    /**
     * A banner, rectangle or rewarded video placement, or null.
     */
    public AdConfig getConfig(String key) {
        ConfigItem item = configs.get(key);
        // Interstitial and exit placements are not AdConfig, so their keys give null here, as does
        // an unknown key.
        return item instanceof AdConfig ? (AdConfig) item : null;
    }

    public InterstitialAdConfig getInterstitialConfig(String key) {
        ConfigItem item = configs.get(key);
        return item instanceof InterstitialAdConfig ? (InterstitialAdConfig) item : null;
    }

    public ExitAdConfig getExitConfig(String key) {
        ConfigItem item = configs.get(key);
        return item instanceof ExitAdConfig ? (ExitAdConfig) item : null;
    }

    /**
     * The house ads.
     */
    public ArrayList<AdInfo> getInnerAdList() {
        return innerAds;
    }

    /**
     * Ms after SDK init before ads of this type start loading.
     */
    public long getInitDelay(AdType type) {
        // Keyed by the type's toString(); a type missing from initDelay gives 0.
        return initDelays.optLong(type.toString());
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Ms before the retry that follows retryTimes earlier retries; the last interval repeats.
     */
    public long getRetryInterval(int retryTimes) {
        if (retryIntervals.length() == 0) {
            return 0;
        }
        // With [1000, 5000, 30000], retryTimes 0 gives 1000, 1 gives 5000, and 2 or more give
        // 30000.
        return retryIntervals.optLong(Math.min(retryTimes, retryIntervals.length() - 1));
    }
}
