/*
 * Robolectric tests that drive interstitial placements of the ads SDK on the main looper's
 * simulated clock, with networks switched through StubControl. Each test resets the stubs, clears
 * the strategy map in RequestStrategyFactory and re-inits the SDK, then advances time with idle()
 * and checks the counters kept by Events. The tests also check the ready-ad map of the placement's
 * request strategy, which readyAds() looks up through the same factory. They cover falling back to
 * another network while one retries, the show rules (delay, order, close tip, daily limit), a
 * placement with no config, and the debug screen's rows per network.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.R;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.stubs.StubControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.beldedor.ads") // so that the SDK's clock is Robolectric's
public class InterstitialAdWrapperTest {

    private Application app;
    /**
     * JUnit builds a new test instance for each test method, so every test's counters start at
     * zero.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        // Reset first, so a network that an earlier test set failing, such as admob, fills again
        // here.
        StubControl.reset();
        // Robolectric's clock starts in 1970; the SDK's daily limits want a real date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Cleared before init, so strategies built in an earlier test, with their ready ads, are
        // not handed back by getStrategy in this one.
        RequestStrategyFactory.strategies.clear();
        app = RuntimeEnvironment.getApplication();
        // Init comes after the clock is set, so anything the SDK records at init carries today's
        // date.
        BeldedorAdsSdk.init(app);
    }

    @Test
    public void loadSucceedsThroughTheNextNetworkWhileAFailingOneIsRetried() {
        StubControl.setFailing("admob", true);
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(app, "main");
        ad.setBeldedorInterstitialAdListener(events);
        ad.load(events);
        // Only tasks already due have run: admob has failed and no load has been reported yet.
        idle(0);
        assertEquals(0, events.loaded);

        // The wrapper polls every 5 s; admob's first retry also comes 5 s after its failure.
        idle(5000);
        assertEquals(1, events.loaded);
        assertEquals(0, events.failed);
        // The wrapper holds facebook's ad, next in the list after admob; inner's stays queued.
        assertFalse(readyAds("main").containsKey("admob"));
        assertFalse(readyAds("main").containsKey("facebook"));
        assertTrue(readyAds("main").containsKey("inner"));

        assertTrue(ad.isReady());
        ad.show();
        // The 500 ms lets the displayed callback run before it is counted.
        idle(500);
        assertEquals(1, events.displayed);

        // The second retry (15 s after the first) serves once admob fills again.
        StubControl.setFailing("admob", false);
        // Timeline: admob failed at 0 s and retried at 5 s while still failing; its second retry
        // is due at 5 + 15 = 20 s. The clock stands at 5.5 s here, so 15 s more reaches 20.5 s,
        // just past that retry.
        idle(15000);
        assertTrue(readyAds("main").containsKey("admob"));
    }

    @Test
    public void showRuleEventsReloadAndRemoveTip() {
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(app, "level");
        ad.setBeldedorInterstitialAdListener(events);
        // No load() call is made: constructing the placement is enough to queue the loads for both
        // of its networks.
        idle(0);
        assertTrue(readyAds("level").containsKey("admob"));
        assertTrue(readyAds("level").containsKey("facebook"));
        // delayMillis 10 s after SDK init
        assertFalse(ad.isReady());
        // The clock has not moved since init, so exactly 10 000 ms reaches the show delay.
        idle(10000);
        // References kept to check, after the show, which network's ad object was replaced.
        Object admob = readyAds("level").get("admob");
        Object facebook = readyAds("level").get("facebook");
        assertTrue(ad.isReady());

        // minDelay = maxDelay = 1 s
        ad.show();
        // 999 ms then 1 ms pins the 1 s show delay at its boundary: nothing at 999, displayed at
        // 1000.
        idle(999);
        assertEquals(0, events.displayed);
        idle(1);
        assertEquals(1, events.displayed);
        // showOrder "facebook" goes before admob, first in the list: facebook's ad was taken (and
        // a new one loaded), admob's stays.
        assertSame(admob, readyAds("level").get("admob"));
        assertNotSame(facebook, readyAds("level").get("facebook"));

        assertTrue(StubControl.click());
        assertEquals(1, events.clicked);
        assertTrue(StubControl.close());
        assertEquals(1, events.closed);
        // The first close of the day starts the tip dialog as a new activity on the application.
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(BeldedorInterstitialDialogActivity.class.getName(), tip.getComponent().getClassName());
        // Built from the started intent, so the dialog sees the same extras the SDK put in it.
        BeldedorInterstitialDialogActivity dialog = Robolectric.buildActivity(BeldedorInterstitialDialogActivity.class, tip).setup().get();
        assertEquals(app.getString(R.string.ad_close_tip), ((TextView) dialog.findViewById(R.id.ad_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.ad_dialog_ok).performClick();
        assertTrue(dialog.isFinishing());

        // The close reloads facebook; a second close the same day gives no tip.
        idle(0);
        assertTrue(readyAds("level").containsKey("facebook"));
        assertTrue(ad.isReady());
        ad.show();
        idle(1000);
        assertEquals(2, events.displayed);
        StubControl.close();
        assertEquals(2, events.closed);
        // No activity was started this time, so no second tip was shown.
        assertNull(shadowOf(app).getNextStartedActivity());

        // maxShowsPerDay 2: ads are loaded but the placement may not show again today.
        idle(0);
        assertTrue(readyAds("level").containsKey("facebook"));
        // Facebook holds a fresh ad, yet two shows have been made today, so isReady answers false.
        assertFalse(ad.isReady());
    }

    @Test
    public void placementWithoutConfigIsReportedAndNeverReady() {
        // Debug mode makes the channel write its events to the log, which logged() reads; clearing
        // the log first keeps older lines from matching.
        BeldedorAnalysis.enableDebugMode(true);
        ShadowLog.clear();
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(app, "nowhere");
        ad.load(events);
        assertFalse(ad.isReady());
        // After 65 s of simulated time the load has been reported failed exactly once and never
        // loaded.
        idle(65000);
        assertEquals(1, events.failed);
        assertEquals(0, events.loaded);
        assertFalse(ad.isReady());
        assertTrue(logged("onEvent:_NEW_NT_FOUND_ADID"));
    }

    @Test
    public void debugScreenShowsEachNetworksState() {
        // The screen is built before any placement object exists, so admob under
        // "interstitial_level" has no ad yet.
        BeldedorInterstitialDebugActivity screen = Robolectric.buildActivity(BeldedorInterstitialDebugActivity.class).setup().get();
        List<String> lines = lines(screen.getWindow().getDecorView());
        assertEquals("  admob: no ad", lines.get(lines.indexOf("interstitial_level") + 1));

        // The same screen is read again after the loads without being rebuilt.
        new BeldedorInterstitialAd(app, "level");
        idle(0);
        lines = lines(screen.getWindow().getDecorView());
        int level = lines.indexOf("interstitial_level");
        assertEquals("  admob: ready", lines.get(level + 1));
        assertEquals("  facebook: ready", lines.get(level + 2));
        int main = lines.indexOf("interstitial_main");
        // The row three below the "interstitial_main" header shows unity with no ad.
        assertEquals("  unity: no ad", lines.get(main + 3));
    }

    /**
     * Maps a placement name to its config key, e.g. "main" to "interstitial_main", the same key
     * the debug screen prints as a header.
     */
    private Map<String, ?> readyAds(String placement) {
        return RequestStrategyFactory.getStrategy(AdConfigManager.getInstance()
                .getInterstitialConfig("interstitial_" + placement)).getReadyAds();
    }

    /**
     * Runs main-looper tasks due within the next millis of simulated time; idle(0) runs only those
     * already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls the captured log up to 50 times, 100 ms of real time apart, about 5 s in all. A match
     * is any message starting with the text, and an interrupt ends the wait with false.
     */
    private static boolean logged(String text) {
        // The channel writes its events on its own thread.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.startsWith(text)) {
                    return true;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Collects the text of every TextView depth-first in child order, so a header is followed by
     * its network rows. Views that are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> lines(View view) {
        List<String> lines = new ArrayList<>();
        if (view instanceof TextView) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.addAll(lines(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines;
    }

    /**
     * Serves as both the show listener and the load callback, so load(events) and the listener
     * share the same counters. The placement argument is ignored.
     */
    private static class Events implements BeldedorInterstitialAdListener, BeldedorInterstitialLoadCallback {
        int loaded, failed, displayed, clicked, closed;

        @Override
        public void onLoadSuccessed(String placement) {
            loaded++;
        }

        @Override
        public void onLoadFailed(String placement) {
            failed++;
        }

        @Override
        public void onDisplayed() {
            displayed++;
        }

        @Override
        public void onClicked() {
            clicked++;
        }

        @Override
        public void onClosed() {
            closed++;
        }
    }
}
