/*
 * Supplies the debug screen with the single rewarded video config currently in use, or with
 * nothing.
 */
package com.beldedor.ads.wrapper.video;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.wrapper.AdDebugActivity;

import java.util.Collections;
import java.util.List;

/**
 * Debug screen of the rewarded video placement in use.
 */
public class BeldedorRewardVideoDebugActivity extends AdDebugActivity {

    @Override
    protected List<ConfigItem> getPlacements() {
        String placement = AdConfigManager.useLocalDefault ? "local_default" : "rewarded_video";
        // The key is the ad type joined by "_" to the placement. The placement is "local_default"
        // when the local default config is in use and "rewarded_video" otherwise.
        ConfigItem config = AdConfigManager.getInstance().getConfig(AdType.REWARDVIDEO + "_" + placement);
        // A missing config gives an empty list, which the base screen shows as its no-config line.
        return config == null ? Collections.<ConfigItem>emptyList() : Collections.singletonList(config);
    }
}
