/*
 * Robolectric tests of the TJ bridge classes that Unity calls. TJHolaAnalysis forwards Log and
 * Count to the analytics channel, and the test reads the results back from EventTable through the
 * provider. TJShareSDK reports share results as UnityPlayer messages, and OnekeyShare is driven to
 * complete, cancel and fail for three shares in turn. setUp gives UnityPlayer a new activity and
 * clears its messages, so each test sees only the messages it caused.
 */
package com.tj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.channel.BeldedorChannelProvider;
import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TJBridgesTest {

    /**
     * Prefix of every share result message: the receiving object, then the method name, then a
     * space.
     */
    private static final String SHARE = "TJSDK TJShareSDK_OnShareResult ";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages().clear();
    }

    /** Decoded values of the channel's EventTable rows of a key. */
    private static List<String> events(String key) {
        // The table URI's authority is the package name plus ".beldedor.channel".
        Uri table = Uri.parse("content://" + UnityPlayer.currentActivity.getPackageName() + ".beldedor.channel/EventTable");
        List<String> values = new ArrayList<>();
        try (Cursor c = BeldedorChannelProvider.getInstance().query(table, new String[]{"value"}, "key=?", new String[]{key}, null)) {
            while (c.moveToNext()) {
                // An empty value is kept as "" and not decoded; Log with no value stores an empty
                // value.
                values.add(c.getString(0).isEmpty() ? "" : Php2EncryptOperate.deencryptByte(c.getString(0)));
            }
        }
        return values;
    }

    @Test
    public void logAndCountReachTheAnalyticsChannel() throws Exception {
        BeldedorAdsSdk.init(UnityPlayer.currentActivity);
        TJHolaAnalysis analysis = new TJHolaAnalysis();
        analysis.Init();
        analysis.Log("level_start");
        analysis.Log("level_end", "3");
        analysis.Count("coin");
        analysis.Count("coin");
        // events are stored on the channel's own thread
        for (int i = 0; i < 250 && events("level_end").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(""), events("level_start"));
        assertEquals(Arrays.asList("3"), events("level_end"));
        // Two Count calls give one row with value "2".
        assertEquals(Arrays.asList("2"), events("coin"));
    }

    @Test
    public void shareReportsEachResultToUnity() {
        TJShareSDK share = new TJShareSDK();
        // Each Share is resolved by the next OnekeyShare call, which reports back with the same
        // share id.
        share.Share("s1", "title", "text", null, "http://localhost/game");
        OnekeyShare.complete("Twitter");
        share.Share("s2", "title", "text", null, null);
        OnekeyShare.cancel("Facebook");
        share.Share("s3", "title", "text", null, null);
        OnekeyShare.fail("Twitter", new IllegalStateException("offline"));
        // No share dialog is left open after the three results.
        assertFalse(OnekeyShare.isShowing());
        assertEquals(3, UnityPlayer.messages().size());
        // The first message is only checked up to the "{" that starts its trailing part; the other
        // two are checked in full, the error one ending with the exception's toString.
        assertTrue(UnityPlayer.messages().get(0).startsWith(SHARE + "onComplete|s1|Twitter|" + Platform.ACTION_SHARE + "|{"));
        assertEquals(Arrays.asList(SHARE + "onCancel|s2|Facebook|" + Platform.ACTION_SHARE,
                SHARE + "onError|s3|Twitter|" + Platform.ACTION_SHARE + "|java.lang.IllegalStateException: offline"),
                UnityPlayer.messages().subList(1, 3));
    }
}
