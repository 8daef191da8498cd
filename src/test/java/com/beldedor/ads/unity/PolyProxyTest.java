/*
 * Runs end-to-end tests of PolyProxy, the entry point Unity calls, under Robolectric. The setup
 * uses a local AnalyticsServer, network behaviour driven through StubControl, and a UnityPlayer
 * whose messages() list records every message sent. setUp starts the server, publishes its address
 * in a system property, resets StubControl, the cached strategies and the recorded messages,
 * builds the game activity, and calls iniSDK, which must return its fixed success string. Each
 * test calls PolyProxy methods, advances the main looper's clock with idle, and compares the
 * "function" names decoded from the recorded messages, in order.
 */
package com.beldedor.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.beldedor.ads.R;
import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.list.InnerListExitAdActivity;
import com.beldedor.ads.cache.AdFileCache;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.backend.AnalyticsServer;
import com.beldedor.example.UnityGame;
import com.beldedor.stubs.StubControl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {

    private AnalyticsServer backEnd;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back for the URL below.
        backEnd = AnalyticsServer.start(0);
        backEnd.setFilesDir(new File("stubs/backend/files"));
        // The address is published before the game activity is built and the SDK initialised.
        System.setProperty("beldedor.analytics.server", "http://127.0.0.1:" + backEnd.getPort());
        StubControl.reset();
        // Clearing the cached strategies keeps a previous test's loaded or failed ads out of this
        // one.
        RequestStrategyFactory.strategies.clear();
        UnityPlayer.messages().clear();
        game = Robolectric.buildActivity(UnityGame.GameActivity.class).setup().get();
        assertEquals("---- iniAndroidSDK() Susscess-----", PolyProxy.iniSDK("GameManager", "OnMessage"));
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The functions Unity was sent, in order. */
    private String functions() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each message carries a JSON object starting at its first '{'. Only its "function" value
        // is kept, so a show followed by a remove yields "banner_didshow banner_didremove".
        for (String m : UnityPlayer.messages()) {
            sb.append(new JSONObject(m.substring(m.indexOf('{'))).getString("function")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void bannersInterstitialsAndVideosReportToUnity() throws Exception {
        PolyProxy.showBottomBanner("main");
        idle(3000);
        PolyProxy.removeBanner("main");
        assertEquals("banner_didshow banner_didremove", functions());

        UnityPlayer.messages().clear();
        // Registering the interstitial callback for "main" is followed by 6 s of simulated time,
        // after which the ad must be ready.
        PolyProxy.setInterstitialCallbackAt("main");
        idle(6000);
        assertTrue(PolyProxy.isInterstitialReady("main"));
        PolyProxy.showInterstitial("main");
        idle(1000);
        // close() must report that it closed a showing ad. The short idle then delivers the close
        // callback to Unity.
        assertTrue(StubControl.close());
        idle(100);
        assertEquals("interstitial_didloadsuccess interstitial_didshow interstitial_didclose", functions());

        UnityPlayer.messages().clear();
        PolyProxy.setRewardVideoLoadCallback();
        idle(6000);
        assertTrue(PolyProxy.isRewardReady());
        PolyProxy.showRewardVideo("menu");
        idle(1000);
        assertTrue(StubControl.close());
        idle(100);
        // The video is closed before it completes, so didabandon is expected just before didclose.
        assertEquals("reward_didloadsuccess reward_didopen reward_didabandon reward_didclose", functions());
    }

    @Test
    public void bannerContainerFollowsUnityFocus() {
        // The top one: the SDK keeps its containers across tests, and the other banner case made the bottom one.
        PolyProxy.showTopBanner("main");
        // The banner container is taken to be the last TYPE_APPLICATION_PANEL view the window
        // manager holds for the game.
        idle(3000);
        View container = null;
        for (View v : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                container = v;
            }
        }
        assertEquals(View.VISIBLE, container.getVisibility());
        // Losing focus hides the container; regaining it shows the container again.
        PolyProxy.onApplicationFocus(false);
        idle(100);
        assertEquals(View.GONE, container.getVisibility());
        PolyProxy.onApplicationFocus(true);
        idle(100);
        assertEquals(View.VISIBLE, container.getVisibility());
        // An emptied container stays hidden when focus comes back.
        PolyProxy.removeBanner("main");
        // Removing the banner empties the container. The next focus gain must then leave it GONE
        // rather than showing an empty panel.
        idle(100);
        PolyProxy.onApplicationFocus(true);
        idle(100);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void backPressShowsTheExitAdWhoseButtonsReachUnity() throws Exception {
        // The house ads' images come from the back end stand-in; the first load ran before it was known.
        String base = "http://127.0.0.1:" + backEnd.getPort();
        for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
            // Only iconUrl is rewritten here, since readiness below is judged by the icon files
            // alone.
            ad.iconUrl = ad.iconUrl.replace("http://127.0.0.1:8900", base);
        }
        // The preload fetches the icons on the SDK's work thread.
        for (int i = 0; i < 100 && !iconsCached(); i++) {
            // Each pass advances 100 ms of looper time, so posted results are delivered, and
            // sleeps 50 ms of real time for the fetch thread. There are at most 100 passes.
            idle(100);
            Thread.sleep(50);
        }
        idle(100);
        PolyProxy.onBackPressed();
        idle(100);
        // The back press starts the exit screen through the application. The test captures that
        // intent and builds the activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InnerListExitAdActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InnerListExitAdActivity.class, intent).setup().get();
        // Cancel must leave the game running. Yes finishes it, and each button is reported to
        // Unity.
        screen.findViewById(R.id.ad_inner_exit_list_button_cancel).performClick();
        assertFalse(game.isFinishing());
        screen.findViewById(R.id.ad_inner_exit_list_button_yes).performClick();
        assertEquals("exit_didshow exit_didcancel exit_didexit", functions());
        assertTrue(game.isFinishing());
    }

    /**
     * Returns true only when every house ad's icon file is in the cache; an empty list gives true.
     */
    private static boolean iconsCached() {
        for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
            if (!AdFileCache.getFile(ad.iconUrl).exists()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void backPressWithNoExitAdLetsTheGameQuit() throws Exception {
        // This test does not wait for icons, so the only expected message is exit_didexit, and the
        // game finishes.
        PolyProxy.onBackPressed();
        idle(100);
        assertEquals("exit_didexit", functions());
        assertTrue(game.isFinishing());
    }

    @Test
    public void abtConfigReturnsWhatWasSet() throws Exception {
        // The percent argument comes back as bidAdPricePercent, and the JSON array as
        // reportChannel.
        PolyProxy.initAbtConfigJson("unit1", true, 80, "cond", "0.5", 2, "{\"array\":[\"gp\",\"fb\"]}");
        JSONObject config = new JSONObject(PolyProxy.getAbtConfig("unit1"));
        assertEquals(80, config.getInt("bidAdPricePercent"));
        assertEquals("fb", config.getJSONArray("reportChannel").getString(1));
        // A unit that was never set returns an empty JSON object.
        assertEquals("{}", PolyProxy.getAbtConfig("other"));
    }
}
