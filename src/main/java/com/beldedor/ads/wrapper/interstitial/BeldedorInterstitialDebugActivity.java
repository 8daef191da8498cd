/*
 * Supplies the debug screen with every interstitial config item, in the order AdConfigManager
 * returns them.
 */
package com.beldedor.ads.wrapper.interstitial;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.wrapper.AdDebugActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen of every interstitial placement.
 */
public class BeldedorInterstitialDebugActivity extends AdDebugActivity {

    @Override
    protected List<ConfigItem> getPlacements() {
        List<ConfigItem> items = new ArrayList<>();
        for (ConfigItem item : AdConfigManager.getInstance().getConfigItems()) {
            // Items of any other ad type are left out. If none remain, the screen shows its
            // no-config line.
            if (item.getAdType() == AdType.INTERSTITIAL) {
                items.add(item);
            }
        }
        return items;
    }
}
