/*
 * Adapts AppLovin's incentivized interstitial to the reward-video adapter contract as a shared
 * instance. load initializes the SDK once, creates the incentivized ad once from the stored
 * context and asks it to preload. The load listener stamps lastLoadTime and answers the saved
 * LoadCallback. showAd supplies the display and click listeners at show time, and these forward
 * open, close and click events to rewardVideoListener.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;

public class AppLovinRewardVideoAdapter extends RewardVideoAdapter {

    private static AppLovinRewardVideoAdapter instance;

    private Context context;
    private AppLovinIncentivizedInterstitial incentivizedAd;

    /**
     * Set right after the initializeSdk call, so initialization is attempted only on the first
     * load.
     */
    private boolean sdkInitialized = false;
    private LoadCallback loadCallback;

    private AppLovinRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the instance; the first caller's context is used for the SDK, and later ones
     * are ignored.
     */
    public static AppLovinRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLovinRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AppLovinRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }


    @Override
    public boolean isAdReady() {
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            // The two null arguments leave those listener slots unset; only the display and click
            // listeners are supplied.
            incentivizedAd.show(context, null, null, displayListener, clickListener);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.APPLOVIN.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        if (!sdkInitialized) {
            AppLovinSdk.initializeSdk(context);
            sdkInitialized = true;
        }
        if (incentivizedAd == null) {
            incentivizedAd = AppLovinIncentivizedInterstitial.create(context);
        }
        // Every load calls preload again on the same ad object with the same listener.
        incentivizedAd.preload(loadListener);
    }

    @Override
    public void recycleForPreload() {


    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Listener of load
     */
    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            lastLoadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (loadCallback != null) {
                // The SDK's errorCode is dropped and 0 is reported instead.
                loadCallback.onError(0);
            }
        }
    };

    /**
     * Listener of display
     */
    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }
    };

    /**
     * Listener of click
     */
    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }
    };
}
