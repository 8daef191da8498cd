/*
 * Runs the SDK's init against the shipped configuration and checks what the config manager and the
 * channel hold afterwards. The second test empties the config by parsing "{}", then expects an
 * exit ad wrapper to report not ready and a row keyed _NEW_NT_FOUND_ADID to reach the channel's
 * EventTable. Rows are counted through the channel provider, so that test compares counts taken
 * before and after rather than an absolute number.
 */
package com.beldedor.ads.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.wrapper.exit.ExitAdWrapper;
import com.beldedor.channel.BeldedorChannelProvider;
import com.beldedor.channel.ChannelS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkInitReadsTheConfigAndStartsTheChannel() {
        BeldedorAdsSdk.init(app);
        AdConfigManager config = AdConfigManager.getInstance();
        assertEquals(3, config.getInnerAdList().size());
        assertEquals("list", config.getExitConfig("exit_exit_ads").getAffInfos().get(0).type);
        assertEquals("rewarded_video", config.getConfig("rewardvideo_rewarded_video").getAdId());
        assertEquals(5000L, config.getRetryInterval(0));
        assertEquals(30000L, config.getRetryInterval(7));
        // The channel took its ids from hola.conf.
        assertEquals("beldedor_demo", ChannelS.getInstance().getProductId(app));
    }

    @Test
    public void exitAdWithoutConfigIsNotReadyAndIsTracked() throws Exception {
        BeldedorAdsSdk.init(app);
        AdConfigManager.getInstance().parse("{}");
        // The count is taken before the wrapper exists, so rows logged earlier, by init or by
        // other tests, cannot satisfy the final check.
        int before = trackedNotFound();
        ExitAdWrapper wrapper = new ExitAdWrapper(app) {
        };
        assertFalse(wrapper.isReady());

        // The event reaches the channel's store on its own thread.
        for (int i = 0; i < 200 && trackedNotFound() == before; i++) {
            // Polls up to 200 times at 25 ms, roughly 5 s of real time, because the row is written
            // on another thread.
            Thread.sleep(25);
        }
        assertTrue(trackedNotFound() > before);
    }

    private int trackedNotFound() {
        // The authority is the package name plus ".beldedor.channel", with EventTable as the path.
        Uri events = Uri.parse("content://" + app.getPackageName() + ".beldedor.channel/EventTable");
        // Queries the provider instance directly, asking only for the key column, with the
        // not-found key bound to the single placeholder.
        Cursor c = BeldedorChannelProvider.getInstance().query(events, new String[]{"key"}, "key=?",
                new String[]{"_NEW_NT_FOUND_ADID"}, null);
        try {
            // A null cursor counts as zero rows. Closing in finally releases the cursor even if
            // getCount throws.
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
