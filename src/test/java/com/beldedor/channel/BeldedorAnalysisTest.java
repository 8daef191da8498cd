/*
 * Robolectric tests of the analytics channel through BeldedorAnalysis. setUp starts
 * AnalyticsServer, sets its key config, and points HttpSender at it through a system property. It
 * also fixes ANDROID_ID and inits the SDK. Tests log or count events, wait on real time with
 * waitFor while the main looper's clock moves, then read the channel's tables through ChannelSQL
 * or the provider and the server's received events. tearDown quits the handler loopers of ChannelS
 * and the provider and nulls or resets their static fields. That lets the next test's init build
 * the singletons again instead of reusing the last test's threads and state.
 */
package com.beldedor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.backend.AnalyticsServer;
import com.beldedor.channel.encrypt.Php2EncryptOperate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The built-in analytics channel against the back end stand-in, through BeldedorAnalysis. The
 * channel keeps its state in singletons; each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldedorAnalysisTest {

    private AnalyticsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started on port 0, and the URL below then uses getPort for the port it actually got.
        server = AnalyticsServer.start(0);
        // Key "off" is closed and "on" is open, under config version "2".
        server.setKeyConfig("{\"config_ver\":\"2\",\"keys\":{\"off\":{\"open\":false},\"on\":{\"open\":true}}}");
        // Set before init, so the channel's sender targets the local server.
        System.setProperty(HttpSender.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BeldedorAdsSdk.init(app);
    }

    @After
    public void tearDown() throws Exception {
        // Taken before the static fields are nulled below, so onDestroy can still reach it.
        BeldedorChannelProvider provider = BeldedorChannelProvider.getInstance();
        quit(ChannelS.getInstance());
        quit(provider);
        try {
            // Exceptions from onDestroy are swallowed, so the static fields are still reset and
            // the server still stops.
            provider.onDestroy();
        } catch (RuntimeException ignored) {
        }
        set(BeldedorAnalysis.class, null, "sProviderCreated", false);
        set(BeldedorAnalysis.class, null, "sChannelInited", false);
        set(ChannelS.class, null, "sInstance", null);
        set(BeldedorChannelProvider.class, null, "sProvider", null);
        server.stop();
    }

    @Test
    public void eventsReachBackEndDecodedAndLeaveTheTable() throws Exception {
        BeldedorAnalysis.init(app, "caller_product", "caller_channel");
        // hola.conf in assets wins over the caller's ids
        assertEquals("beldedor_demo", ChannelS.getInstance().getProductId(app));
        assertEquals("gp", ChannelS.getInstance().getChannelId(app));

        // is_new_user is written after the id
        waitFor("new user id", () -> "1".equals(stored("is_new_user")));
        String userId = stored("userId");
        assertFalse(TextUtils.isEmpty(userId));
        assertEquals(userId, BeldedorAnalysis.getUserId(app));

        BeldedorAnalysis.log(app, "level", "L3");
        BeldedorAnalysis.log(app, "buy", Collections.singletonMap("item", "sword"));
        waitFor("events stored", () -> rows("level") == 1 && rows("buy") == 1);
        sendNow();

        waitFor("events at the back end", () -> !received("level").isEmpty() && !received("buy").isEmpty());
        assertEquals(Collections.singletonList("L3"), received("level"));
        assertEquals("sword", new JSONArray(received("buy").get(0)).getJSONObject(0).getString("item"));
        waitFor("sent events deleted", () -> rows("level") == 0 && rows("buy") == 0);
        for (AnalyticsServer.Event e : server.events()) {
            assertEquals(userId, e.uid);
        }
        // Play services is absent: the ad id lookup fails and the provider records opt-out -1
        waitFor("ad id lookup result", () -> "-1".equals(stored("optoutenabled")));
    }

    @Test
    public void countersAddUpPerDay() throws Exception {
        BeldedorAnalysis.init(app, "p", "c");
        // Rows are keyed by the day from Util.getDate; one day back is today − 86 400 000 ms.
        long today = Util.getDate();
        BeldedorAnalysis.count(app, "open");
        BeldedorAnalysis.count(app, "open");
        BeldedorAnalysis.count(app, "open");
        BeldedorAnalysis.count(app, "other");
        // Adds a count dated the day before, so the rows of each day are checked apart.
        ChannelSQL.addCount(app, "open", today - 86400000L);

        // Three counts of "open" today give one row with value "3", not three rows.
        assertEquals(Collections.singletonList("3"), counters("open", today));
        assertEquals(Collections.singletonList("1"), counters("open", today - 86400000L));
        assertEquals(Collections.singletonList("1"), counters("other", today));
    }

    @Test
    public void keysSwitchedOffInTheKeyConfigAreDropped() throws Exception {
        BeldedorAnalysis.init(app, "p", "c");
        waitFor("key config", () -> !TextUtils.isEmpty(stored("sql_keys")));
        // The stored config version matches the "2" that setUp gave the server.
        assertEquals("2", stored("sql_config_ver"));

        BeldedorAnalysis.log(app, "off", "dropped");
        BeldedorAnalysis.log(app, "on", "kept");
        // events are handled in order, so "off" has been handled once "on" is stored
        waitFor("on stored", () -> rows("on") == 1);
        assertEquals(0, rows("off"));
        // Only the "on" event is stored, so only it can be sent.
        sendNow();
        waitFor("on at the back end", () -> !received("on").isEmpty());
        assertTrue(received("off").isEmpty());
    }

    @Test
    public void eventsWaitForTheNetworkAndGoWhenItReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from the start, so init and the send both find the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BeldedorAnalysis.init(app, "p", "c");
        BeldedorAnalysis.log(app, "offline", "x");
        waitFor("event stored", () -> rows("offline") == 1);
        sendNow();
        // The provider sets this flag when it puts off a send; it is read reflectively.
        waitFor("send put off", () -> (Boolean) get(BeldedorChannelProvider.getInstance(), "mWaitNetToSendData"));
        assertTrue(received("offline").isEmpty());
        assertEquals(1, rows("offline"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what wakes the provider to send what waited.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("event sent after reconnect", () -> received("offline").equals(Collections.singletonList("x")));
        waitFor("sent event deleted", () -> rows("offline") == 0);
        // the key config put off while offline is fetched on reconnect too
        waitFor("key config", () -> !TextUtils.isEmpty(stored("sql_keys")));
        // Once the waiting data has gone, the flag is back to false.
        assertFalse((Boolean) get(BeldedorChannelProvider.getInstance(), "mWaitNetToSendData"));
    }

    @Test
    public void userIdIsAskedAgainAMinuteAfterTheBackEndFailed() throws Exception {
        // The port is kept so the restarted server answers at the URL set in setUp.
        int port = server.getPort();
        server.stop();
        BeldedorAnalysis.init(app, "p", "c");
        // the failed fetch is recorded as an event that waits in the table
        waitFor("failure recorded", () -> rows("_UR") == 1);
        assertTrue(TextUtils.isEmpty(stored("userId")));

        server = AnalyticsServer.start(port);
        // Runs 60 simulated seconds on the main looper, enough for the user id request to be
        // retried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("user id", () -> !TextUtils.isEmpty(stored("userId")));
        // The waiting "error" row goes out together with the later "success".
        waitFor("both results sent", () -> received("_UR").containsAll(Arrays.asList("error", "success")));
    }

    /**
     * Reads a value the channel keeps in its key config table.
     */
    private String stored(String key) {
        return ChannelSQL.quryKeyConfigData(app, key);
    }

    private int rows(String key) {
        return ChannelSQL.countEventRecord(app, key);
    }

    /**
     * Values the server received for a key, in the order they arrived.
     */
    private List<String> received(String key) {
        List<String> values = new ArrayList<>();
        for (AnalyticsServer.Event e : server.events()) {
            if (key.equals(e.key)) {
                values.add(e.value);
            }
        }
        return values;
    }

    /** Decoded counter values of the key's rows for that day. */
    private List<String> counters(String key, long day) {
        List<String> values = new ArrayList<>();
        // Queries the provider's EventTable for one key and day; each value is stored encoded and
        // decoded here. The cursor is closed by try-with-resources.
        try (Cursor c = BeldedorChannelProvider.getInstance().query(Util.getUri(app, "EventTable"),
                new String[]{"value"}, "key=? AND date=?", new String[]{key, String.valueOf(day)}, null)) {
            while (c.moveToNext()) {
                values.add(Php2EncryptOperate.deencryptByte(c.getString(0)));
            }
        }
        return values;
    }

    /** Asks the provider to send now, as the channel's own callers do. */
    private void sendNow() {
        // A single "call" column holding call_send_immediately, inserted into FileDataTable.
        ContentValues cv = new ContentValues();
        cv.put("call", "call_send_immediately");
        BeldedorChannelProvider.getInstance().insert(Util.getUri(app, "FileDataTable"), cv);
    }

    /**
     * Fails after 15 s of real time. Each round moves the simulated clock 50 ms and sleeps 50 ms
     * of real time, so background threads get a chance to run.
     */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // background handlers run on real threads but wait for the simulated clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * A null target sets a static field, as tearDown does.
     */
    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Quits the looper of the owner's mHandler, if it has one, so its thread can end.
     */
    private static void quit(Object owner) throws Exception {
        Handler h = (Handler) get(owner, "mHandler");
        if (h != null) {
            h.getLooper().quit();
        }
    }
}
