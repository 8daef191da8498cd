/*
 * Parameterized Robolectric tests, one run per network name, checking each reward-video adapter
 * that VideoAdapterProvider creates. The main test loads once with the network set failing and
 * expects an error, then loads again, shows the ad, closes it and expects loaded, opened and
 * closed in that order. A second test only acts for admob, showing before any load, and for
 * adcolony, loading with a minimal AffInfo. Neither test has a @Before, so each starts by
 * resetting StubControl itself.
 */
package com.beldedor.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.video.RewardVideoListener;
import com.beldedor.ads.adapter.video.VideoAdapterProvider;
import com.beldedor.ads.adapter.video.network.AdColonyRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.AdMobRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.RewardVideoAdapter;
import com.beldedor.stubs.StubControl;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each network VideoAdapterProvider selects loads, plays and closes a video through its SDK. The
 * sandbox is the wrapper test's, where Vungle learns its placements from the shipped config.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(instrumentedPackages = "com.beldedor.ads")
public class RewardVideoAdaptersTest {

    /**
     * Twelve networks; the "{0}" name labels each run with its network.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        return Arrays.asList(new Object[][]{
                {"admob"}, {"adcolony"}, {"mobvista"}, {"vungle"}, {"unity"}, {"appnext"},
                {"applovin"}, {"chartboost"}, {"playable"}, {"facebook"}, {"ironsource"}, {"vk"}});
    }

    private final String network;

    public RewardVideoAdaptersTest(String network) {
        this.network = network;
    }

    @Test
    public void loadsPlaysAndCloses() throws Exception {
        // No @Before here, so every test resets the stubs itself.
        StubControl.reset();
        // "p1" is the placementId given below to every network except vungle.
        UnityAds.addPlacement("p1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();

        // The provider picks the adapter class by name, and getType must echo the same name.
        RewardVideoAdapter adapter = (RewardVideoAdapter) new VideoAdapterProvider().createAdapter(activity, network);
        assertEquals(network, adapter.getType());
        // One AffInfo carries every field any of the adapters may read. Vungle gets
        // "vungle-rewarded-1" instead of "p1" because it learns its placements from the shipped
        // config.
        adapter.setAffInfo(new AffInfo(new JSONObject().put("network", network).put("appId", "app1")
                .put("appKey", "123").put("appSignature", "sig1").put("placementId", network.equals("vungle") ? "vungle-rewarded-1" : "p1")
                .put("showId", "s1").put("cpAppId", "cp1")));
        adapter.setRewardVideoListener(new RewardVideoListener() {
            public void onRewardedVideoAdOpened() {
                events.add("opened");
            }

            public void onRewardedVideoAdClosed() {
                events.add("closed");
            }

            public void onRewardedVideoAdClick() {
                events.add("click");
            }
        });
        LoadCallback callback = new LoadCallback() {
            public void onLoaded() {
                events.add("loaded");
            }

            public void onError(int errorCode) {
                events.add("error");
            }
        };
        // A failed load reaches the callback, so the strategy can move on to another network.
        StubControl.setFailing(network, true);
        adapter.load(callback);
        idle();
        // Only the error came through, and the adapter opened nothing.
        assertEquals("[error]", events.toString());
        StubControl.setFailing(network, false);
        // Cleared so the second load's outcome is the only entry left to check.
        events.clear();
        adapter.load(callback);
        idle();
        assertEquals("[loaded]", events.toString());
        assertTrue(adapter.isValid());

        adapter.showAd();
        idle();
        assertTrue(StubControl.isShowing());
        StubControl.close();
        idle();
        // No click was made, so the list holds no "click" entry.
        assertEquals("[loaded, opened, closed]", events.toString());
    }

    /** AdMob shows nothing before any load; AdColony fails a load whose configure fails. */
    @Test
    public void showBeforeLoadAndFailedConfigure() throws Exception {
        // Every network reaches this test, but only admob and adcolony do anything; the other
        // networks pass with no checks.
        StubControl.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        if (network.equals("admob")) {
            // Made through its Context constructor via reflection, as setAccessible is needed, and
            // shown without any load.
            Constructor<AdMobRewardVideoAdapter> fresh = AdMobRewardVideoAdapter.class.getDeclaredConstructor(Context.class);
            fresh.setAccessible(true);
            fresh.newInstance(activity).showAd();
            idle();
            assertFalse(StubControl.isShowing());
        } else if (network.equals("adcolony")) {
            RewardVideoAdapter adapter = new AdColonyRewardVideoAdapter(activity);
            // AffInfo with only network and placementId, so no app id or key reaches the configure
            // step.
            adapter.setAffInfo(new AffInfo(new JSONObject().put("network", network).put("placementId", "p1")));
            adapter.load(new LoadCallback() {
                public void onLoaded() {
                    events.add("loaded");
                }

                public void onError(int errorCode) {
                    events.add("error");
                }
            });
            idle();
            assertEquals("[error]", events.toString());
        }
    }

    /**
     * Each call runs one second of simulated time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
