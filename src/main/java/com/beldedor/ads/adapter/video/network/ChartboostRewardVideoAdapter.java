/*
 * Drives the Chartboost SDK's static rewarded-video API for the Default location through a shared
 * adapter bound to the latest Activity. The first load sets the delegate and starts the SDK with
 * the app id and signature. Caching then begins in didInitialize, which also sets the initialized
 * flag, and later loads cache directly. The delegate stamps lastLoadTime, reports caching results
 * to the saved LoadCallback and forwards display, click and close events to rewardVideoListener.
 * showAd replays the Activity lifecycle calls on the SDK before a delayed show.
 */
package com.beldedor.ads.adapter.video.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Chartboost reward video adapter instance
     */
    private static ChartboostRewardVideoAdapter instance;

    private Context context;

    /**
     * Set only in didInitialize, so it stays false from startWithAppId until the SDK reports back.
     */
    private boolean initialized = false;
    private LoadCallback loadCallback;

    private ChartboostRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of ChartboostRewardVideoAdapter
     *
     * @param context @return chartboost ChartboostRewardVideoAdapter instance
     */
    public static ChartboostRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.w("ChartboostRewardVideoAdapter getInstance: context is not activity", null);
            return null;
        }
        if (instance == null) {
            synchronized (ChartboostRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new ChartboostRewardVideoAdapter(context);
                }
            }
        }
        // The latest Activity replaces the held one, so a destroyed Activity is not used.
        instance.context = context;
        return instance;
    }


    /**
     * Check the chartboost ad if has been loaded
     */
    @Override
    public boolean isAdReady() {
        // Reads cache state from the SDK rather than from a local flag.
        return Chartboost.hasRewardedVideo("Default");
    }

    /**
     * show the advertising
     */
    @Override
    public void showAd() {
        if (isAdReady()) {
            // The cast holds because getInstance stores only Activity contexts and the constructor
            // is private.
            Activity activity = (Activity) context;
            // Feeds the current Activity through the SDK's lifecycle hooks before showing.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            // Posts the show to the main thread with a delay argument of 300.
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.showRewardedVideo("Default");
                }
            },300);

        }

    }


    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.CHARTBOOST.getValue();
    }


    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;

        // Returns without calling the callback, so the caller gets no result in this case.
        if (context == null || !(context instanceof Activity)) {
            LogHelper.w("ChartboostRewardVideoAdapter load: context is not activity", null);
            return;
        }

        // Example: once the SDK is initialized and an ad is cached, a second load answers onLoaded
        // at once with a fresh lastLoadTime.
        if (initialized && isAdReady()) {
            lastLoadTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            //Listener
            Chartboost.setDelegate(delegate);
            //Chartboost sdk init
            if (!initialized) {
                // Until didInitialize sets the flag, startWithAppId begins initialization. No
                // cache request is made here, because didInitialize issues it.
                Activity activity = (Activity) context;
                Chartboost.startWithAppId(activity, affInfo.appId, affInfo.appSignature);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
            }

            //load Chartboost advertising
            if (initialized) {
                //can cache the advertising
                Chartboost.cacheRewardedVideo("Default");
            }
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Chartboost listener
     */
    ChartboostDelegate delegate = new ChartboostDelegate() {
        /**
         * when the reward video is cached */
        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            lastLoadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            LogHelper.i("chartboost error: " + error);
            super.didFailToLoadRewardedVideo(location, error);
            if (loadCallback != null) {
                // The CBError is only logged; the callback gets 0.
                loadCallback.onError(0);
            }
        }

        // Marks the SDK ready and starts the first cache request. Its result arrives in
        // didCacheRewardedVideo or didFailToLoadRewardedVideo.
        @Override
        public void didInitialize() {
            super.didInitialize();
            initialized = true;
            Chartboost.cacheRewardedVideo("Default");
        }


    };
}
