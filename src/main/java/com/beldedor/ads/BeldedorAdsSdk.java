package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.channel.BeldedorAnalysis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the ads SDK: keeps the application context and the time of init, starts the
 * analytics channel, reads the ad config and preloads its placements.
 */
public class BeldedorAdsSdk {

    private static Context sContext;
    private static long sInitTimestamp;
    private static String sManifestPackageName;
    private static final Map<String, JSONObject> sAbtConfigs = new ConcurrentHashMap<>();

    public static void init(Context context) {
        // The application context is kept, so the context passed in is not held.
        sContext = context.getApplicationContext();
        // Each init call resets the timestamp.
        sInitTimestamp = System.currentTimeMillis();
        // The channel takes its ids from hola.conf in assets.
        BeldedorAnalysis.init(sContext, null, null);
        // The config must be loaded before the loop reads its items.
        AdConfigManager.getInstance().load(sContext);
        // Banners load themselves when created; the other placements of the current mode preload.
        for (ConfigItem item : AdConfigManager.getInstance().getConfigItems()) {
            if (item.getAdType() != AdType.BANNER && item.getAdType() != AdType.RECTANGLE
                    && AdConfigManager.useLocalDefault == item.getAdId().equals("local_default")) {
                RequestStrategyFactory.getStrategy(item).preload(sContext);
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    public static void setManifestPackageName(String manifestPackageName) {
        sManifestPackageName = manifestPackageName;
    }

    /**
     * The A/B test settings that initAbtConfigJson stored for an ad unit, or null.
     */
    public static JSONObject getAbtConfig(String adUnitId) {
        // A null id gives null, because a ConcurrentHashMap cannot look up a null key.
        return adUnitId == null ? null : sAbtConfigs.get(adUnitId);
    }

    public static void initAbtConfigJson(String adUnitId, boolean openBid, int bidAdPricePercent,
                                         String sampleRadioCond, String sampleRadio, int pioneerNum,
                                         String[] reportChannel) {
        try {
            JSONObject json = new JSONObject();
            json.put("adUnitId", adUnitId);
            json.put("openBid", openBid);
            json.put("bidAdPricePercent", bidAdPricePercent);
            json.put("sampleRadioCond", sampleRadioCond);
            json.put("sampleRadio", sampleRadio);
            json.put("pioneerNum", pioneerNum);
            // Without reportChannel the key is left out of the JSON, rather than written as an
            // empty array.
            if (reportChannel != null) {
                JSONArray channels = new JSONArray();
                for (String channel : reportChannel) {
                    channels.put(channel);
                }
                json.put("reportChannel", channels);
            }
            // Replaces any earlier settings stored for the same unit.
            sAbtConfigs.put(adUnitId, json);
        } catch (JSONException e) {
            LogHelper.e(e.getMessage());
        }
    }
}
