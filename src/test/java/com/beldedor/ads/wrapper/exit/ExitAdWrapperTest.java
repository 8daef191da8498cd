/*
 * Tests ExitAdWrapper with the house-ad list from the config. Images come from a local HttpServer
 * on a free port, which also records click-tracking queries. setUp starts the server, clears
 * cached strategies, switches useLocalDefault off, initialises the SDK, points each house ad's
 * URLs at the server, and attaches a listener that records event names in order. Each test waits
 * while images download on another thread, opens the screen the wrapper starts, presses its
 * controls, and compares the recorded events and clicks. The list test runs with useLocalDefault
 * off and expects the list screen; the single test turns it on and expects the single-image
 * screen.
 */
package com.beldedor.ads.wrapper.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.R;
import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.AppsAdsActivity;
import com.beldedor.ads.adapter.exit.inner.list.InnerListExitAd;
import com.beldedor.ads.adapter.exit.inner.list.InnerListExitAdActivity;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdActivity;
import com.beldedor.ads.cache.AdFileCache;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExitAdWrapperTest {

    private HttpServer server;
    /**
     * The server's handler threads append here while the test thread reads, so a copy-on-write
     * list is used.
     */
    private final List<String> clicks = new CopyOnWriteArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Application app;
    private ExitAdWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        // Serves the house ads' images from the back end stand-in's folder, and counts clicks.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Files are looked up under stubs/backend/files. /click requests are recorded by their
        // query and answered with an empty 200; anything else without a file gets 404.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only the last path segment names the file, and a body is sent only for paths under
            // /files/.
            File file = new File("stubs/backend/files", new File(path).getName());
            byte[] body = path.startsWith("/files/") && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (path.equals("/click")) {
                clicks.add(ex.getRequestURI().getQuery());
            }
            // A length of -1 tells HttpExchange that there is no body, which covers both /click
            // and 404 replies.
            ex.sendResponseHeaders(body.length > 0 || path.equals("/click") ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        RequestStrategyFactory.strategies.clear();
        // The flag is reset before init because it is static and the single-screen test sets it;
        // tearDown resets it again.
        AdConfigManager.useLocalDefault = false;
        BeldedorAdsSdk.init(app);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The URLs are rewritten before readiness is awaited, so every image request and click
        // hits this test's server.
        for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
            ad.iconUrl = ad.iconUrl.replace("http://127.0.0.1:8900", base);
            ad.imgUrlH = ad.imgUrlH.replace("http://127.0.0.1:8900", base);
            ad.imgUrlV = ad.imgUrlV.replace("http://127.0.0.1:8900", base);
            ad.clickTracking = ad.clickTracking.replace("http://127.0.0.1:8900", base);
        }
        wrapper = new ExitAdWrapper(app) {
        };
        wrapper.setBeldedorExitAdListener(new BeldedorExitAdListener() {
            public void onCancel() {
                events.add("cancel");
            }

            public void onClickedMore() {
                events.add("more");
            }

            public void onClicked() {
                events.add("clicked");
            }

            public void onExit() {
                events.add("exit");
            }

            public void onDisplayed() {
                events.add("displayed");
            }
        });
    }

    @After
    public void tearDown() {
        AdConfigManager.useLocalDefault = false;
        server.stop(0);
    }

    private boolean waitReady() throws InterruptedException {
        // Each pass first drains the main looper, so results posted by the download thread are
        // applied, then checks readiness. At most 200 passes of 25 ms, about 5 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (wrapper.isReady()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    private <T extends Activity> T showScreen(Class<T> screen) {
        wrapper.show();
        shadowOf(Looper.getMainLooper()).idle();
        // show starts the screen through the application. The captured intent must name the
        // expected class, and the activity is then built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void awaitClick(String adId) throws InterruptedException {
        for (int i = 0; i < 200 && !clicks.contains("ad=" + adId); i++) {
            Thread.sleep(25);
        }
        // Compares against the first recorded click, so this is used only for each test's first
        // click.
        assertEquals("ad=" + adId, clicks.get(0));
    }

    @Test
    public void listScreenShowsCachedAdsAndReportsEveryButton() throws Exception {
        assertFalse(wrapper.isReady());
        // The wrapper is expected to become ready only after every icon is cached, which the loop
        // below confirms.
        assertTrue(waitReady());
        for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
            assertTrue(AdFileCache.getFile(ad.iconUrl).exists());
        }

        InnerListExitAdActivity screen = showScreen(InnerListExitAdActivity.class);
        ListView list = screen.findViewById(R.id.ad_inner_exit_list_list);
        ListAdapter rows = list.getAdapter();
        Set<String> titles = new HashSet<>();
        // Each row is built directly from the adapter, and its title and icon are checked.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.ad_inner_exit_list_item_title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.ad_inner_exit_list_item_icon)).getDrawable());
        }
        // Titles are compared as a set, so the order of the rows does not matter.
        assertEquals(new HashSet<>(java.util.Arrays.asList("Block Puzzle", "Word Garden", "Space Runner")), titles);

        AdInfo first = (AdInfo) rows.getItem(0);
        // The free button must open the ad's targetUrl with ACTION_VIEW and send a click-tracking
        // request carrying ad=<adId>.
        rows.getView(0, null, list).findViewById(R.id.ad_inner_exit_list_item_free).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(first.targetUrl, link.getDataString());
        awaitClick(first.adId);
        // A link that no installed app opens still counts as a click, and the screen stays up.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves the intent.
        rows.getView(0, null, list).findViewById(R.id.ad_inner_exit_list_item_free).performClick();
        shadowOf(app).checkActivities(false);

        screen.findViewById(R.id.ad_inner_exit_list_button_more).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        AppsAdsActivity apps = Robolectric.buildActivity(AppsAdsActivity.class, more).setup().get();
        // The more screen's content is expected to be a list with one row per house ad.
        ListView appList = (ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, appList.getAdapter().getCount());

        screen.findViewById(R.id.ad_inner_exit_list_button_yes).performClick();
        screen.findViewById(R.id.ad_inner_exit_list_button_cancel).performClick();
        // Order matters: displayed at show, one clicked per free press, then more, exit from yes,
        // and cancel.
        assertEquals(java.util.Arrays.asList("displayed", "clicked", "clicked", "more", "exit", "cancel"), events);
        assertTrue(screen.isFinishing());

        // A zero-weight house ad is never picked while another ad has weight.
        List<AdInfo> ads = AdConfigManager.getInstance().getInnerAdList();
        // Weights 0, 1, 0 leave the second ad as the only one that can be picked.
        ads.get(0).weight = 0;
        ads.get(1).weight = 1;
        ads.get(2).weight = 0;
        // A list ad asking for one ad must therefore select exactly that ad.
        InnerListExitAd one = new InnerListExitAd(app);
        one.setAdCount(1);
        one.load();
        assertEquals(java.util.Arrays.asList(ads.get(1)), one.getSelectedAds());
    }

    @Test
    public void singleScreenShowsImageAndOpensTheAdOnClick() throws Exception {
        // With the flag on, the wrapper is expected to use the single-image screen.
        AdConfigManager.useLocalDefault = true;
        List<AdInfo> ads = AdConfigManager.getInstance().getInnerAdList();
        AdInfo loaded = ads.get(0);
        // Zeroing the other weights makes the first ad the only candidate for the load.
        ads.get(1).weight = 0;
        ads.get(2).weight = 0;
        assertTrue(waitReady());
        // The screen shows the ad that was loaded, whatever the list holds when it opens.
        ads.remove(loaded);

        // The screen still shows the removed ad's image and link, so it holds the ad chosen at
        // load time.
        InnerSingleExitAdActivity screen = showScreen(InnerSingleExitAdActivity.class);
        ImageView image = screen.findViewById(R.id.ad_inner_exit_single_image);
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(loaded.targetUrl, link.getDataString());
        awaitClick(loaded.adId);
        // A link that no installed app opens still counts as a click.
        shadowOf(app).checkActivities(true);
        image.performClick();
        // The second click is reported even though no app opens the link, and no exit or cancel
        // follows.
        assertEquals(java.util.Arrays.asList("displayed", "clicked", "clicked"), events);
    }
}
