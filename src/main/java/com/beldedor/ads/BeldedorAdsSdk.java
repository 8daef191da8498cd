package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.channel.BeldedorAnalysis;

/**
 * Entry point of the ads SDK: keeps the application context and the time of init, starts the
 * analytics channel, reads the ad config and preloads its placements.
 */
public class BeldedorAdsSdk {

    private static Context sContext;
    private static long sInitTimestamp;
    private static String sManifestPackageName;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sInitTimestamp = System.currentTimeMillis();
        // The channel takes its ids from hola.conf in assets.
        BeldedorAnalysis.init(sContext, null, null);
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
}
