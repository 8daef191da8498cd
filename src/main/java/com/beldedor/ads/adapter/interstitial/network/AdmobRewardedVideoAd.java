/*
 * Adapts the Google Mobile Ads rewarded video singleton to InterstitialAdapter. One shared object,
 * created lazily by getInstance, holds the SDK instance, one listener and the callback of the most
 * recent load, so a later load redirects load results to its own callback. The listener keeps two
 * flags: loaded is set on load and cleared on failure, open and close, and playing runs from open
 * to close, during which load does nothing.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.os.Bundle;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardedVideoAd extends InterstitialAdapter {

    private static AdmobRewardedVideoAd instance;

    private RewardedVideoAd rewardedVideoAd;
    private boolean loaded = false;
    /**
     * True from onRewardedVideoAdOpened to onRewardedVideoAdClosed; while true, load returns
     * without calling any callback.
     */
    private boolean playing = false;

    /**
     * Stored so the shared listener can reach the caller of the latest load.
     */
    private LoadCallback callback;

    /**
     * One listener object for the life of the adapter; it is set again on the SDK instance in each
     * load.
     */
    RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            loaded = false;
            playing = false;
            if (null != eventForwardingListener) {
                eventForwardingListener.onClosed();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            loaded = false;
            if (null != callback) {
                callback.onError(errorCode);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (null != eventForwardingListener) {
                eventForwardingListener.onClicked();
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            loadedAt = System.currentTimeMillis();
            loaded = true;
            if (null != callback) {
                callback.onLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            loaded = false;
            playing = true;
            if (null != eventForwardingListener) {
                eventForwardingListener.onDisplayed();
            }
        }

        @Override
        public void onRewardedVideoStarted() {

        }
    };

    /**
     * Double-checked creation under the class lock; every call after the first returns the same
     * object.
     */
    public static AdmobRewardedVideoAd getInstance() {
        if (instance == null) {
            synchronized (AdmobRewardedVideoAd.class) {
                if (instance == null) {
                    instance = new AdmobRewardedVideoAd();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        // Same thread split as the interstitial adapter: the SDK is queried on the UI thread and
        // the loaded flag elsewhere.
        if (Helper.isUIThread()) {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                ready = true;
            }
        } else {
            if (rewardedVideoAd != null && loaded) {
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public void show() {
        // Posted to the main thread so callers on any thread can start playback.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.show();
            }
        });
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.ADMOB_R.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        // During playback the stored callback and listener stay as they are, and the given
        // callback gets no result.
        if (playing) {
            LogHelper.i("admob_r 正在播放，不执行加载");
        } else {
            this.callback = callback;
            if (null == rewardedVideoAd) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
            }
            rewardedVideoAd.setRewardedVideoAdListener(listener);

            // If an ad is already loaded, success is reported immediately without a new request,
            // and loadedAt is refreshed.
            if (isReady()) {
                loadedAt = System.currentTimeMillis();
                if (null != callback) {
                    callback.onLoaded();
                }
            } else {
                Bundle extras = new Bundle();
                // The extras bundle is attached for the AdMob adapter only, through
                // addNetworkExtrasBundle.
                extras.putBoolean("_noRefresh", true);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                AdRequest adRequest = builder.build();
                // Cleared before the request so the off-UI-thread readiness check waits for
                // onRewardedVideoAdLoaded.
                loaded = false;
                rewardedVideoAd.loadAd(affInfo.placementId, adRequest);
            }
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
