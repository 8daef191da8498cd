/*
 * Robolectric tests of the rewarded-video wrapper, with networks switched through StubControl and
 * time advanced on the main looper. setUp re-inits the SDK on fresh stubs and a fresh strategy
 * map, and a test may swap in its own placement JSON through useConfig before newWrapper builds
 * the wrapper. Listener and load callback names go into one ordered list, so each test asserts the
 * whole event sequence as a string. load() and play() drive loading, showing, watching, clicking
 * and closing on the simulated clock.
 */
package com.beldedor.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.stubs.StubControl;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.beldedor.ads")
public class BeldedorRewardVideoWrapperTest {

    /**
     * One placement with a show rule of (delay, daily limit) and the given networks. Facebook and
     * Appnext load anew each time, so no ad of an earlier test answers for them.
     */
    private static String placement(boolean showAd, long delayMillis, int maxShowsPerDay, String... networks) {
        // For ("facebook", "appnext") the list becomes
        // {"network":"facebook",...},{"network":"appnext",...}: a comma goes in only once the
        // builder already holds an entry.
        StringBuilder list = new StringBuilder();
        for (String network : networks) {
            list.append(list.length() == 0 ? "" : ",").append("{\"network\":\"").append(network)
                    .append("\",\"placementId\":\"p1\"}");
        }
        // The tests play 6 s, which is rewarded, and 1 s, which is not, either side of
        // minWatchTime 5.
        return "{\"placements\":{\"rewardvideo_rewarded_video\":{\"minWatchTime\":5,\"showAd\":" + showAd
                + ",\"showRule\":{\"delayMillis\":" + delayMillis + ",\"maxShowsPerDay\":" + maxShowsPerDay
                + "},\"networks\":[" + list + "]}}}";
    }

    /**
     * Listener and load callback names in the order they arrive; the tests compare its toString.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BeldedorRewardVideoWrapper wrapper;

    @Before
    public void setUp() {
        StubControl.reset();
        RequestStrategyFactory.strategies.clear();
        AdConfigManager.useLocalDefault = false;
        BeldedorAdsSdk.init(RuntimeEnvironment.getApplication());
        UnityAds.addPlacement("rewardedVideo");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Calls the private parse reflectively to replace the config, then clears the strategies so
     * that none built from the old config is reused. It has to run before newWrapper.
     */
    private void useConfig(String json) throws Exception {
        Method parse = AdConfigManager.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        parse.invoke(AdConfigManager.getInstance(), json);
        RequestStrategyFactory.strategies.clear();
    }

    private void newWrapper() {
        // Built as an empty anonymous subclass of the wrapper, on the activity from setUp.
        wrapper = new BeldedorRewardVideoWrapper(activity) {
        };
        wrapper.setBeldedorVideoAdListener(new BeldedorRewardVideoAdListener() {
            public void onVideoAdReward() {
                events.add("reward");
            }

            public void onVideoAdDisplayed() {
                events.add("displayed");
            }

            public void onVideoAdDontReward(String reason) {
                events.add("noreward");
            }

            public void onVideoAdClosed() {
                events.add("closed");
            }

            public void onVideoAdClicked() {
                events.add("clicked");
            }
        });
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** load(callback) until it reports. */
    private void load() {
        wrapper.load(new BeldedorRewardVideoLoadCallback() {
            public void onLoadSuccessed() {
                events.add("loaded");
            }

            public void onLoadFailed() {
                events.add("loadfailed");
            }
        });
        for (int i = 0; i < 15 && !events.contains("loaded") && !events.contains("loadfailed"); i++) {
            idle(5000);
        }
    }

    /** Shows, watches for watchMillis and closes the video. */
    private void play(long watchMillis) {
        // idle(0) lets the show start before the stub is checked.
        wrapper.show("menu");
        idle(0);
        assertTrue(StubControl.isShowing());
        idle(watchMillis);
        // The click comes before the close, so "clicked" precedes the reward verdict, which comes
        // with the close.
        StubControl.click();
        StubControl.close();
        idle(0);
    }

    @Test
    public void loadsThenRewardsOnlyAFullEnoughWatch() {
        // No useConfig call: the placement comes from the config the SDK loads at init.
        newWrapper();
        load();
        assertEquals("[loaded]", events.toString());
        assertTrue(wrapper.isReady());

        play(6000);
        assertEquals("[loaded, displayed, clicked, reward, closed]", events.toString());

        events.clear();
        // The shown ad was used up, so a new load is needed before the second play.
        load();
        play(1000);
        assertEquals("[loaded, displayed, clicked, noreward, closed]", events.toString());
    }

    @Test
    public void loadFailsWhenNoNetworkFills() throws Exception {
        // Both networks fail, so load() ends with loadfailed within its 75 s.
        useConfig(placement(true, 0, 0, "facebook", "appnext"));
        StubControl.setFailing("facebook", true);
        StubControl.setFailing("appnext", true);
        newWrapper();
        load();
        assertEquals("[loadfailed]", events.toString());
        assertFalse(wrapper.isReady());
    }

    @Test
    public void isReadyWaitsForTheShowDelayAndStopsAtTheDailyLimit() throws Exception {
        // A 60 s show delay and a limit of one show per day.
        useConfig(placement(true, 60_000, 1, "facebook"));
        newWrapper();
        idle(1000);
        assertFalse(wrapper.isReady());
        // 1 s + 60 s = 61 s, past the 60 s delay.
        idle(60_000);
        assertTrue(wrapper.isReady());

        play(6000);
        load();
        // After one show and a reload, the two-flag form still answers true while the plain form
        // now answers false.
        assertTrue(wrapper.isReady(true, true));
        assertFalse(wrapper.isReady());
    }

    @Test
    public void showAdOffRewardsWithoutAVideo() throws Exception {
        // showAd false: no load is made before the show.
        useConfig(placement(false, 0, 0, "facebook"));
        newWrapper();
        assertTrue(wrapper.isReady());
        wrapper.show("menu");
        idle(0);
        // No video opened, yet the reward and close events still arrived.
        assertFalse(StubControl.isShowing());
        assertEquals("[reward, closed]", events.toString());
    }

    @Test
    public void noPlacementConfigIsNeverReady() throws Exception {
        // The config has no placements at all.
        useConfig("{}");
        newWrapper();
        idle(5000);
        assertFalse(wrapper.isReady());
        wrapper.show("menu");
        idle(0);
        assertFalse(StubControl.isShowing());
    }

    @Test
    public void debugScreenListsTheNetworksAndTheirReadyAds() throws Exception {
        useConfig(placement(true, 0, 0, "facebook", "appnext"));
        // Only appnext fails, so facebook alone fills.
        StubControl.setFailing("appnext", true);
        newWrapper();
        load();
        wrapper.showVideoDebugActivity(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeldedorRewardVideoDebugActivity.class.getName(), started.getComponent().getClassName());

        Activity debug = Robolectric.buildActivity(BeldedorRewardVideoDebugActivity.class, started).setup().get();
        idle(0);
        // The content frame's first child holds the row container as its own first child, and
        // every row is a TextView.
        ViewGroup rows = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        assertEquals("[rewardvideo_rewarded_video,   facebook: ready,   appnext: no ad]", texts.toString());
    }
}
