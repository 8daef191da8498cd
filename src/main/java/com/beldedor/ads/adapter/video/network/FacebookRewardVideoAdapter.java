/*
 * Adapts the Facebook ads SDK's RewardedVideoAd to the reward-video adapter contract as a shared
 * instance. Each load replaces the ad object with a new one for the placement id, attaches the
 * listener and starts loading. The listener stamps lastLoadTime, answers the saved LoadCallback
 * and forwards click, impression and close events to rewardVideoListener. isAdReady and showAd act
 * on whichever ad object the latest load created.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardVideoAdapter extends RewardVideoAdapter {


    /**
     * Facebook reward video adapter instance
     */
    private static FacebookRewardVideoAdapter instance;
    private Context context;

    private RewardedVideoAd rewardedVideoAd;
    private LoadCallback loadCallback;

    private FacebookRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of FacebookRewardVideoAdapter
     * @param context @return facebook FacebookRewardVideoAdapter instance
     */
    public static FacebookRewardVideoAdapter getInstance(Context context) {
        // Lazily creates the instance; only the first caller's context is kept.
        if (instance == null) {
            synchronized (FacebookRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new FacebookRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isAdReady() {
        // False before any load, since no ad object exists yet.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.FACEBOOK.getValue();
    }

    /**
     * A load started while an earlier one is pending replaces the ad object, so isAdReady and
     * showAd no longer see the earlier one. Because the listener is shared, its callbacks still
     * reach the newest loadCallback.
     */
    @Override
    public void load(LoadCallback callback) {
        //init callback
        loadCallback = callback;
        //create a new ad for each load
        rewardedVideoAd = new RewardedVideoAd(context, affInfo.placementId);
        //set Listener
        rewardedVideoAd.setAdListener(rewardedListener);
        //rewardedVideoAd load the ad
        rewardedVideoAd.loadAd();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {

    }

    RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            if (loadCallback != null) {
                // The AdError is dropped and 0 is reported.
                loadCallback.onError(0);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            lastLoadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        // The impression is what gets reported as opened.
        @Override
        public void onLoggingImpression(Ad ad) {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }
    };


}
