/*
 * Wraps the Google Mobile Ads rewarded-video singleton as a shared adapter. load fetches the SDK's
 * rewarded-video instance once, attaches the listener and requests an ad for the placement id. If
 * an ad is already loaded, it reports onLoaded at once instead. The listener keeps the loaded flag
 * in step with the SDK, stamps lastLoadTime, forwards load results to the saved LoadCallback and
 * forwards display events to rewardVideoListener. showAd always posts to the main thread, so it
 * can be called from any thread.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;
import android.os.Bundle;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Admob reward video adapter instance.
     */
    private static AdMobRewardVideoAdapter instance;

    private Context context;
    /**
     * Created on the first load from the stored context and reused after that.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Mirrors the SDK's loaded state; isAdReady reads it when called off the UI thread.
     */
    private boolean loaded = false;
    private LoadCallback loadCallback;


    private AdMobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of AdMobRewardVideoAdapter
     */
    public static AdMobRewardVideoAdapter getInstance(Context context) {
        // Double-checked lazy creation; the context passed on the first call is kept, and later
        // arguments are ignored.
        if (instance == null) {
            synchronized (AdMobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdMobRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }


    /**
     * On the UI thread the SDK is asked directly. On other threads the loaded flag is used
     * instead; it is set on load and cleared on new load, open, close and failure.
     */
    @Override
    public boolean isAdReady() {
        if (Helper.isUIThread()) {
            return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
        }
        return rewardedVideoAd != null && loaded;
    }

    /**
     * show the advertising
     */
    @Override
    public void showAd() {
        // show on the UI thread
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before any load there is no ad to show.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.show();
                }
            }
        });
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.ADMOB.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        // A request is made when no ad object exists yet or none is loaded. Example: a second load
        // after onRewardedVideoAdLoaded finds isAdReady true, takes the else branch and calls back
        // at once without a network request.
        if (rewardedVideoAd == null || !isAdReady()) {
            //keep the callback
            loadCallback = callback;

            //get the reward video instance
            if (rewardedVideoAd == null) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            }
            // Listener
            rewardedVideoAd.setRewardedVideoAdListener(rewardedListener);
            //adRequest
            Bundle networkExtras = new Bundle();
            // Passes the _noRefresh extra to the AdMob mediation adapter through the network
            // extras bundle.
            networkExtras.putBoolean("_noRefresh", true);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, networkExtras);
            AdRequest adRequest = adRequestBuilder.build();

            // Cleared before the request so that a stale true cannot make isAdReady report the ad
            // in flight as ready.
            loaded = false;
            //start loading with the ad unit id
            rewardedVideoAd.loadAd(affInfo.placementId, adRequest);

        } else {
            // Already loaded: the timestamp is refreshed and the new callback is answered
            // directly; loadCallback is not replaced in this branch.
            lastLoadTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded();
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
     * Admob Listener
     */
    RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {

        }

        // Leaving the application is reported as a click, the only click signal this listener
        // forwards.
        @Override
        public void onRewardedVideoAdLeftApplication() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        /**
         * when the ad is finished loading*/
        @Override
        public void onRewardedVideoAdLoaded() {
            lastLoadTime = System.currentTimeMillis();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            loaded = false;
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        /**when the ad is closed*/
        @Override
        public void onRewardedVideoAdClosed() {
            loaded = false;
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        /**
         * when request ad is failed
         */
        @Override
        public void onRewardedVideoAdFailedToLoad(int error) {
            // The SDK's error code is passed through unchanged.
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(error);
            }
        }


    };

}
