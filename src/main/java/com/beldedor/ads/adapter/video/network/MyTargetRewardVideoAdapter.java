/*
 * Wraps a myTarget InterstitialAd as a rewarded-video source. Because the ad object is kept across
 * loads, the adapter tracks readiness itself with a loaded flag. load creates the ad once,
 * attaches the listener and requests a new ad. The listener sets loaded on success and clears it
 * on failure, display and dismiss. showAd runs on the main thread through Helper.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.Helper;
import com.my.target.ads.InterstitialAd;

public class MyTargetRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private static MyTargetRewardVideoAdapter instance;
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;
    private boolean loaded = false;

    private MyTargetRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Any context is accepted. Only the first call's context is stored, and later arguments are
     * ignored.
     */
    public static MyTargetRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (MyTargetRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new MyTargetRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isAdReady() {
        // Both checks are needed. The ad object exists from the first load on, but only an onLoad
        // not yet followed by display or dismiss makes it showable.
        return interstitialAd != null && loaded;
    }

    @Override
    public void showAd() {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.VK.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;

        if (interstitialAd == null) {
            // The slot id is configured as a string; fall back to 0 if it is not numeric
            int slotId = 0;
            try {
                // The slot id is read from affInfo.appKey. For example, "12345" gives 12345, while
                // "abc" leaves 0.
                slotId = Integer.parseInt(affInfo.appKey);
            } catch (Exception e) {

            }

            interstitialAd = new InterstitialAd(slotId, context);
        }

        interstitialAd.setListener(adListener);
        // Cleared before the request, so isAdReady and isValid report false until this load's
        // onLoad arrives.
        loaded = false;
        interstitialAd.load();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {

        public void onLoad(InterstitialAd interstitialAd) {
            lastLoadTime = System.currentTimeMillis();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        public void onNoAd(String reason, InterstitialAd interstitialAd) {
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(0);
            }
        }

        public void onDismiss(InterstitialAd interstitialAd) {
            loaded = false;
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        public void onDisplay(InterstitialAd interstitialAd) {
            // Cleared on display, so the same loaded ad stops counting as ready once it has been
            // shown.
            loaded = false;
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        public void onVideoCompleted(InterstitialAd interstitialAd) {
        }

        public void onClick(InterstitialAd interstitialAd) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }
    };
}
