// Stand-in for the Chartboost SDK: starts a session once, caches one rewarded video per location from its own state.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beldedor.stubs.StubControl;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the Chartboost SDK, no request leaves the device: the activity passed to startWithAppId
 * is ignored, and onCreate, onStart and onResume only record the activity that showRewardedVideo
 * requires.
 */
public class Chartboost {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> CACHED = new HashSet<>();

    private static ChartboostDelegate sDelegate;
    private static boolean sStarting;
    private static boolean sStarted;
    private static Activity sActivity;

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /** Starts the session once; the delegate hears didInitialize on the main looper. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (sStarting || sStarted || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            return;
        }
        sStarting = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sStarting = false;
                sStarted = true;
                if (sDelegate != null) {
                    sDelegate.didInitialize();
                }
            }
        });
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static boolean hasRewardedVideo(String location) {
        return CACHED.contains(location);
    }

    /** Caches a video at the location; fails before the session starts or while "chartboost" fails. */
    public static void cacheRewardedVideo(final String location) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!sStarted || StubControl.isFailing("chartboost")) {
                    if (sDelegate != null) {
                        sDelegate.didFailToLoadRewardedVideo(location, sStarted
                                ? CBError.CBImpressionError.NO_AD_FOUND : CBError.CBImpressionError.SESSION_NOT_STARTED);
                    }
                    return;
                }
                CACHED.add(location);
                if (sDelegate != null) {
                    sDelegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    /** Shows the cached video over the resumed activity; the user's click and close come through StubControl. */
    public static void showRewardedVideo(final String location) {
        final ChartboostDelegate delegate = sDelegate;
        if (sActivity == null || delegate == null || !CACHED.remove(location)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayRewardedVideo(location);
                StubControl.showing(new Runnable() {
                    @Override
                    public void run() {
                        delegate.didClickRewardedVideo(location);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        delegate.didCloseRewardedVideo(location);
                    }
                });
            }
        });
    }
}
