/*
 * Schedules work on the main thread or on a single background thread created on first use. It also
 * tells whether the caller is on the main thread and looks up this app's resource ids by name.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Helper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Handler sWork;

    public static void runOnMainThread(Runnable r) {
        // Posting defers r to a later pass of the main loop, even when the caller is already on
        // the main thread.
        MAIN.post(r);
    }

    public static void runOnMainThread(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void removeOnMainThread(Runnable r) {
        // This removes only callbacks still waiting in the queue; a run already in progress is not
        // stopped.
        MAIN.removeCallbacks(r);
    }

    /**
     * The method is synchronized so that two first callers cannot each start a thread. After the
     * first call, every task shares one thread and runs in posting order.
     */
    public static synchronized void runOnWorkThread(Runnable r, long delayMillis) {
        if (sWork == null) {
            HandlerThread thread = new HandlerThread("BeldedorAdsWork");
            thread.start();
            sWork = new Handler(thread.getLooper());
        }
        sWork.postDelayed(r, delayMillis);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A resource of this app looked up by type ("layout", "id", "string"...) and name; 0 when absent.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
