/*
 * Drives ParallelRequestStrategy with a factory that hands out TestAd adapters, so a load finishes
 * only when the test calls loaded() or the stored callback's onError. setUp points the strategy at
 * interstitial_main, installs the factory, calls load and drains the main looper. After that, one
 * adapter exists per configured network, kept in creation order. The tests check which ready ad
 * peek returns and how a failed load is rescheduled on the main looper's clock.
 */
package com.beldedor.ads.manager.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.config.AdConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParallelRequestStrategyTest {

    /** An ad whose load the test completes by hand. */
    static class TestAd implements BaseAdAdapter {
        AffInfo affInfo;
        /**
         * Holds the callback from the most recent load, so a test can finish that load later.
         * loads counts every load call, the first load and each retry.
         */
        LoadCallback callback;
        boolean valid;
        int loads;

        public AffInfo getAffInfo() {
            return affInfo;
        }

        public void setAffInfo(AffInfo affInfo) {
            this.affInfo = affInfo;
        }

        public boolean isValid() {
            return valid;
        }

        public void setPlacement(String placement) {
        }

        public String getType() {
            // getType answers with the network of the AffInfo the strategy assigned.
            return affInfo.network;
        }

        public void load(LoadCallback callback) {
            this.callback = callback;
            loads++;
        }

        public void restoreForPreload() {
        }

        public void recycleForPreload() {
        }

        public void release() {
        }

        void loaded() {
            // valid is set before onLoaded, so the strategy sees a valid ad at the moment it is
            // told.
            valid = true;
            callback.onLoaded();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * LinkedHashMap keeps creation order, which the first test compares with the config's network
     * order.
     */
    private final Map<String, TestAd> ads = new LinkedHashMap<>();
    private final ParallelRequestStrategy strategy = new ParallelRequestStrategy();

    @Before
    public void setUp() {
        BeldedorAdsSdk.init(app);
        // interstitial_main lists admob, facebook, unity, inner in that order.
        strategy.setConfigItem(AdConfigManager.getInstance().getInterstitialConfig("interstitial_main"));
        strategy.setFactory(new AdapterFactory<TestAd>() {
            @Override
            public BaseAdAdapter createAdapter(Context context, String network) {
                TestAd ad = new TestAd();
                ads.put(network, ad);
                return ad;
            }
        });
        strategy.load(app);
        // Runs whatever load posted to the main looper, so all four adapters exist before any test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void peekFollowsShowOrderThenConfigOrderAndDropsInvalidAds() {
        assertEquals("[admob, facebook, unity, inner]", ads.keySet().toString());
        assertNull(strategy.peek(app, false));
        // Unity finishes first and facebook second.
        ads.get("unity").loaded();
        ads.get("facebook").loaded();

        // Facebook is returned even though it loaded later, because it comes before unity in the
        // config order. Naming "unity" on the next call picks that network instead.
        assertSame(ads.get("facebook"), strategy.peek(app, false, null, false));
        assertSame(ads.get("unity"), strategy.peek(app, false, "unity", false));
        ads.get("facebook").valid = false;
        // With the second argument true, the test expects the returned ad to leave the ready
        // queue. Facebook has just been marked invalid, so it is dropped and unity is returned.
        assertSame(ads.get("unity"), strategy.peek(app, true, null, false));
        // Both ads are now gone, one taken and one dropped, so there is nothing left to return and
        // the queue is empty.
        assertNull(strategy.peek(app, true, null, false));
        assertEquals(0, strategy.getReadyAds().size());
    }

    @Test
    public void failedLoadIsRetriedAfterEachIntervalUpToMaxRetryCount() {
        TestAd admob = ads.get("admob");
        // These must match the configured retry intervals for retries 0, 1 and 2.
        long[] intervals = {5000, 15000, 30000};
        for (int retry = 0; retry < 3; retry++) {
            admob.callback.onError(1);
            // Idling one millisecond short of the interval leaves the load count unchanged; the
            // final millisecond fires the retry. Example, first pass: 4999 ms leaves loads at 1,
            // and 1 more ms makes it 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(intervals[retry] - 1));
            assertEquals(retry + 1, admob.loads);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(retry + 2, admob.loads);
        }
        // A fourth failure comes after three retries. No further load is scheduled even after five
        // minutes, so loads stays at 4: the first load plus three retries.
        admob.callback.onError(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(4, admob.loads);

        // A later success puts the ad in the ready queue.
        admob.loaded();
        // The callback kept from the last retry still counts, so a success after retries have run
        // out still queues the ad.
        assertSame(admob, strategy.peek(app, false, null, false));
    }
}
