package com.beldedor.stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in control shared by the ad network stand-ins in this module: it plays the user and the
 * networks' servers. A test or the example makes a network's loads fail, and clicks or closes the
 * ad that a stand-in has put on screen.
 */
public final class StubControl {

    /** Network names (AdNetworkType values, e.g. "admob") whose loads fail. */
    private static final Set<String> FAILING = ConcurrentHashMap.newKeySet();

    private static Runnable sClick;
    private static Runnable sClose;

    private StubControl() {
    }

    public static void setFailing(String network, boolean failing) {
        if (failing) {
            FAILING.add(network);
        } else {
            FAILING.remove(network);
        }
    }

    public static boolean isFailing(String network) {
        return FAILING.contains(network);
    }

    /** A network's server answers a load on the main looper: failed while the network fails, else filled. */
    public static void serve(String network, Runnable filled, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(() -> (isFailing(network) ? failed : filled).run());
    }

    /** A stand-in calls this when its ad is on screen. */
    public static synchronized void showing(Runnable click, Runnable close) {
        sClick = click;
        sClose = close;
    }

    /** Whether a stand-in's ad is on screen. */
    public static synchronized boolean isShowing() {
        return sClose != null;
    }

    /** The user clicks the ad on screen; false when none is. */
    public static synchronized boolean click() {
        if (sClick == null) {
            return false;
        }
        sClick.run();
        return true;
    }

    /** The user closes the ad on screen; false when none is. */
    public static boolean close() {
        Runnable close;
        synchronized (StubControl.class) {
            close = sClose;
            sClick = null;
            sClose = null;
        }
        if (close == null) {
            return false;
        }
        close.run();
        return true;
    }

    /** Forgets the failing networks and the ad on screen (between tests). */
    public static synchronized void reset() {
        FAILING.clear();
        sClick = null;
        sClose = null;
    }
}
