/*
 * Runs one test per network name. The factory creates that network's interstitial adapter, which
 * must report a failed load while StubControl makes its SDK fail, then load, show, and report
 * exactly one display, click and close. Counters on the test instance collect the listener and
 * load callback calls. After each step, idle drains the main looper so that posted callbacks have
 * run before the asserts. The "inner" house ad has no SDK, so it skips the failing load and is
 * clicked through a view of its own activity.
 */
package com.beldedor.ads.adapter.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.tool.Helper;
import com.beldedor.stubs.StubControl;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each network the factory creates loads, shows, and reports click and close through its SDK
 * (the stand-in), and a failed load reaches the callback.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialAdaptersTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        // Each row holds the network name passed to the factory and the StubControl name of its
        // SDK. Several networks share an SDK; for example, "admob_r" and "admob" both use "admob".
        return Arrays.asList(new Object[][]{
                {"admob", "admob"}, {"admob_r", "admob"}, {"facebook", "facebook"}, {"fbn", "facebook"},
                {"inner", null}, {"vungle", "vungle"}, {"playable", "playable"}, {"unity", "unity"},
                {"mobvista", "mobvista"}, {"vk", "vk"}});
    }

    private final String network;
    /** The stand-in's name in StubControl; null for the house ad, which has none. */
    private final String sdk;
    private Application app;
    /**
     * JUnit creates a new instance for each run, so every counter starts at 0.
     */
    private int loaded, failed, displayed, clicked, closed;

    public InterstitialAdaptersTest(String network, String sdk) {
        this.network = network;
        this.sdk = sdk;
    }

    @Before
    public void setUp() {
        // Clears the failing flags and other StubControl state left behind by an earlier run.
        StubControl.reset();
        app = RuntimeEnvironment.getApplication();
        BeldedorAdsSdk.init(app);
        // Offline, the placements' preload (due at once when init took longer than its delay) loads
        // nothing, so it cannot take over the AdMob rewarded and Vungle objects this test shares.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Registers "p-unity", which matches the placementId "p-" + network built for the unity
        // row.
        UnityAds.addPlacement("p-unity");
    }

    @Test
    public void loadsShowsAndReportsThroughItsSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdapter adapter = new InterstitialAdapterFactory().createInterstitialAdapter(activity, network);
        assertNotNull(adapter);
        assertEquals(network, adapter.getType());
        // Every adapter gets the same set of fields and reads the ones it needs. The placementId
        // differs per network, for example "p-vungle".
        adapter.setAffInfo(new AffInfo(new JSONObject().put("network", network).put("placementId", "p-" + network)
                .put("appId", "app-1").put("appKey", "7").put("showId", "reward-1")));
        adapter.setPlacement("main");
        adapter.setEventForwardingListener(new InterstitialListener() {
            @Override
            public void onClicked() {
                clicked++;
            }

            @Override
            public void onClosed() {
                closed++;
            }

            @Override
            public void onDisplayed() {
                displayed++;
            }
        });
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded() {
                loaded++;
            }

            @Override
            public void onError(int errorCode) {
                failed++;
            }
        };

        if (sdk != null) {
            StubControl.setFailing(sdk, true);
            adapter.load(callback);
            idle();
            // Exactly one failure is expected, and the adapter must not report itself valid
            // afterwards.
            assertEquals(1, failed);
            assertFalse(adapter.isValid());
            // Clearing the flag lets the same adapter succeed on the next load.
            StubControl.setFailing(sdk, false);
        }
        adapter.load(callback);
        idle();
        // loaded is still expected to be exactly 1 after the failing round, because that round
        // counted only in failed.
        assertEquals(1, loaded);
        assertTrue(adapter.isValid());

        adapter.show();
        idle();
        // fbn and inner show their ad in an activity of their own.
        Intent screen = shadowOf(app).getNextStartedActivity();
        ActivityController<?> controller = null;
        if (screen != null) {
            // setup takes the started activity through its creation steps, so its views exist and
            // its display is reported before the assert.
            controller = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                    .asSubclass(Activity.class), screen).setup();
        }
        assertEquals(1, displayed);
        if (sdk == null) {
            // For the house ad, show started an activity, so controller is set. A click on its
            // image view counts as the click, and destroying the activity counts as the close.
            Activity house = controller.get();
            house.findViewById(Helper.getResId(house, "id", "ad_inner_exit_single_image")).performClick();
            controller.pause().stop().destroy();
        } else {
            // For SDK networks, StubControl fires the click and the close on the SDK side, and
            // both calls must return true.
            assertTrue(StubControl.click());
            assertTrue(StubControl.close());
        }
        // Delivers the posted click and close callbacks before the counters are checked.
        idle();
        assertEquals(1, clicked);
        assertEquals(1, closed);
        adapter.release();
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so callbacks posted there reach the counters
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
