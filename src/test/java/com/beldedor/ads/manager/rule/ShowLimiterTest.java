/*
 * Checks ShowLimiter's two limits against the config items that init loads: a minimum interval
 * between shows for interstitial_main, and a daily cap for the rewarded video. Each test records
 * shows with recordShow and then asks canShow. The pause placement stays showable after main is
 * recorded, so the interval is kept per config item.
 */
package com.beldedor.ads.manager.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowLimiterTest {

    @Before
    public void setUp() {
        BeldedorAdsSdk.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void minIntervalBlocksTheNextShow() {
        // interstitial_main: at least 30 s between shows.
        ConfigItem main = AdConfigManager.getInstance().getInterstitialConfig("interstitial_main");
        ConfigItem pause = AdConfigManager.getInstance().getInterstitialConfig("interstitial_pause");
        assertTrue(ShowLimiter.canShow(main));
        ShowLimiter.recordShow(main);
        assertFalse(ShowLimiter.canShow(main));
        // Recording a show for main does not block a different placement.
        assertTrue(ShowLimiter.canShow(pause));
    }

    @Test
    public void dailyCountStopsAtMaxShowsPerDay() {
        // rewardvideo_rewarded_video: 50 shows a day, no interval.
        ConfigItem video = AdConfigManager.getInstance().getConfig("rewardvideo_rewarded_video");
        // With a cap of 50, 49 recorded shows still leave room for one; the 50th closes it.
        for (int i = 0; i < 49; i++) {
            ShowLimiter.recordShow(video);
        }
        assertTrue(ShowLimiter.canShow(video));
        ShowLimiter.recordShow(video);
        assertFalse(ShowLimiter.canShow(video));
    }
}
