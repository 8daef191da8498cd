/*
 * Tests BannerAd's timing and network choice. A load starts after the banner init delay, the view
 * stays GONE until the show rule's delay has passed, and listener calls are counted. The tests
 * also cover the retry limit, replacement of a lower-priority entry by a higher one, and an
 * unknown placement. setUp resets StubControl, initialises the SDK, and keeps the bottom
 * placement's config plus the config manager, whose delays set the length of every idle step.
 * shownAd reads the banner view's first child as the displayed AdView, or null when the view is
 * empty.
 */
package com.beldedor.ads.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.stubs.StubControl;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * BannerAd over the shipped config and the AdMob stand-in. The ads package is instrumented so that
 * its System.currentTimeMillis follows the Robolectric clock that idleFor moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.beldedor.ads"})
public class BannerAdTest {

    /** A configured placement with two admob entries; the first has the higher priority. */
    private static final String PLACEMENT = "bottom";

    private Context context;
    private AdConfig config;
    // The config manager singleton, used only for the init delay, retry intervals and retry count
    // it supplies.
    private AdConfigManager delays;
    // Incremented by the listener that newBanner attaches. JUnit builds a new test instance per
    // method, so each test starts from zero.
    private int displayed;
    private int clicked;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubControl.reset();
        BeldedorAdsSdk.init(context);
        // The config key joins the ad type and the placement with an underscore.
        config = AdConfigManager.getInstance().getConfig(AdType.BANNER + "_" + PLACEMENT);
        delays = AdConfigManager.getInstance();
    }

    private BannerAd newBanner(String placement) {
        BannerAd ad = new BannerAd(context, placement);
        ad.setBeldedorBannerAdListener(new BeldedorBannerAdListener() {
            @Override
            public void onDisplayed() {
                displayed++;
            }

            @Override
            public void onClicked() {
                clicked++;
            }
        });
        return ad;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AdView shownAd(BannerAd ad) {
        ViewGroup parent = (ViewGroup) ad.getBannerView();
        // The first child is assumed to be the AdMob view, since that is the only network the
        // config uses.
        return parent.getChildCount() == 0 ? null : (AdView) parent.getChildAt(0);
    }

    private String placementId(int index) {
        return config.getAffInfos().get(index).placementId;
    }

    @Test
    public void loadsAfterDelayAndShowsOnceTheTimeHasPassed() {
        long loadDelay = delays.getInitDelay(AdType.BANNER);
        long minElapsed = config.getShowRule().getDelayMillis();
        // This leaves a window in which the banner has loaded but must still be hidden.
        assertTrue("the shipped config must hold the banner back for a while", minElapsed > loadDelay);
        BannerAd ad = newBanner(PLACEMENT);

        // One millisecond before the init delay nothing has loaded; the last millisecond loads the
        // first, higher-priority entry.
        idle(loadDelay - 1);
        assertEquals(null, shownAd(ad));
        idle(1);
        AdView adView = shownAd(ad);
        assertNotNull(adView);
        assertEquals(placementId(0), adView.getAdUnitId());
        // The ad is attached but stays hidden and uncounted, because the show rule's delay has not
        // yet run out.
        assertEquals(View.GONE, ad.getBannerView().getVisibility());
        assertEquals(0, displayed);

        idle(minElapsed);
        assertEquals(View.VISIBLE, ad.getBannerView().getVisibility());
    }

    @Test
    public void displayedAndClickedReachTheListener() {
        // Idling the show rule's delay before the banner exists means the delay is already over
        // when the load finishes. The banner therefore turns visible and is counted as soon as it
        // loads.
        idle(config.getShowRule().getDelayMillis());
        BannerAd ad = newBanner(PLACEMENT);
        idle(delays.getInitDelay(AdType.BANNER));

        assertEquals(View.VISIBLE, ad.getBannerView().getVisibility());
        assertEquals(1, displayed);
        shownAd(ad).performClick();
        assertEquals(1, clicked);
    }

    @Test
    public void aFailedLoadIsRetriedUpToTheConfiguredCount() {
        // With max retries, a load survives only if the network recovers by the last retry.
        // Example with max 3: the first load fails, retries 0 and 1 fail, and retry 2 succeeds.
        int max = delays.getMaxRetryCount();
        StubControl.setFailing("admob", true);
        BannerAd lastRetryLoads = newBanner(PLACEMENT);
        idle(delays.getInitDelay(AdType.BANNER));
        // Covers all but the last retry interval while the network is still failing.
        for (int i = 0; i < max - 1; i++) {
            idle(delays.getRetryInterval(i));
        }
        assertEquals(null, shownAd(lastRetryLoads));
        StubControl.setFailing("admob", false);
        // The network recovers in time for the last allowed retry, so that retry shows the ad.
        idle(delays.getRetryInterval(max - 1));
        assertNotNull(shownAd(lastRetryLoads));

        StubControl.setFailing("admob", true);
        // A second banner fails its first load and all max retries.
        BannerAd neverLoads = newBanner(PLACEMENT);
        idle(delays.getInitDelay(AdType.BANNER));
        for (int i = 0; i < max; i++) {
            idle(delays.getRetryInterval(i));
        }
        StubControl.setFailing("admob", false);
        // A full day of idling after recovery still shows nothing, so no load is attempted once
        // the retries are used up.
        idle(24 * 3600 * 1000L);
        assertEquals(null, shownAd(neverLoads));
    }

    @Test
    public void aHigherPriorityNetworkThatLoadsLaterReplacesALowerOne() {
        BannerAd ad = newBanner(PLACEMENT);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        idle(delays.getInitDelay(AdType.BANNER) - 1);
        looper.runOneTask(); // starts both entries' loads
        StubControl.setFailing("admob", true);
        looper.runOneTask(); // the first entry fails and waits to retry
        StubControl.setFailing("admob", false);
        looper.runOneTask(); // the second entry loads
        AdView lower = shownAd(ad);
        // Stepping one task at a time makes the first entry fail while the second succeeds, so the
        // lower-priority entry is shown first.
        assertEquals(placementId(1), lower.getAdUnitId());

        // The first entry's retry fires after retry interval 0 and now succeeds.
        idle(delays.getRetryInterval(0));
        AdView higher = shownAd(ad);
        assertEquals(placementId(0), higher.getAdUnitId());
        // The higher entry takes the lower one's place instead of being added beside it.
        assertEquals(1, ((ViewGroup) ad.getBannerView()).getChildCount());
        higher.performClick();
        lower.performClick();
        assertEquals("the replaced banner is destroyed", 1, clicked);
    }

    @Test
    public void aPlacementWithoutConfigGivesAHiddenView() {
        BannerAd ad = newBanner("no_such_placement");
        idle(24 * 3600 * 1000L);
        // An unknown placement never loads: the view stays hidden and empty even after a day.
        assertEquals(View.GONE, ad.getBannerView().getVisibility());
        assertEquals(null, shownAd(ad));
    }
}
