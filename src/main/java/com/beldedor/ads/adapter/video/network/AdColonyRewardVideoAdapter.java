/*
 * Wraps the AdColony SDK as a process-wide reward-video adapter that needs an Activity both to be
 * obtained and to load. load configures the SDK once with the app and placement ids, then requests
 * an interstitial for the placement. The listener stores the filled ad, stamps lastLoadTime and
 * reports to the saved LoadCallback, while open, click and close events go to rewardVideoListener.
 * isAdReady and showAd act only on the last filled ad, and release destroys it.
 */
package com.beldedor.ads.adapter.video.network;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.LogHelper;

public class AdColonyRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * The single shared instance, created lazily by getInstance under the class lock.
     */
    private static AdColonyRewardVideoAdapter instance;

    private Context context;
    /**
     * The last ad handed over by onRequestFilled; it stays null until a request fills.
     */
    private AdColonyInterstitial interstitial;

    /**
     * Holds the result of AdColony.configure; while it is false, load requests no ads.
     */
    private boolean configured = false;
    /**
     * The callback of the most recent load; a later load replaces it, so fill results go to the
     * newest caller.
     */
    private LoadCallback loadCallback;

    public AdColonyRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null and creates nothing for a non-Activity context. After the first call, the
     * latest Activity replaces the stored one, so a destroyed Activity is not used.
     */
    public static AdColonyRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)){
            LogHelper.w("AdcolonyRewardVideoAdapter getInstance: context is not activity", null);
            return null;
        }
        // Double-checked creation: the outer test avoids locking on later calls, and the inner one
        // stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (AdColonyRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdColonyRewardVideoAdapter(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }


    @Override
    public boolean isAdReady() {
        // An expired ad counts as not ready, so showAd does nothing with it and a new load is
        // needed.
        return interstitial != null && !interstitial.isExpired();
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            interstitial.show();
        }
    }

    @Override
    public void release() {
        // Guards the case where no request has filled yet.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public String getType() {
        return AdNetworkType.ADCOLONY.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;

        // Without an Activity nothing is configured or requested, and the callback gets neither
        // onLoaded nor onError.
        if(context !=null && context instanceof Activity){
            if (!configured) {
                // configure runs only until it first succeeds; after that, loads go straight to
                // the request.
                configured = AdColony.configure((Activity) context, affInfo.appId, affInfo.placementId);
            }
            if (configured) {
                // Turns off the SDK's confirmation and results dialogs around the video.
                AdColonyAdOptions adOptions = new AdColonyAdOptions()
                        .enableConfirmationDialog(false)
                        .enableResultsDialog(false);
                AdColony.requestInterstitial(affInfo.placementId, interstitialListener, adOptions);
            } else {
                // This branch only retries configure. No ad is requested, so this load fails.
                configured = AdColony.configure((Activity) context, affInfo.appId, affInfo.placementId);
                if (loadCallback != null) {
                    loadCallback.onError(0);
                }
            }
        }else{
            LogHelper.w("AdcolonyRewardVideoAdapter load: context is not activity", null);
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {

    }

    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        // Unlike the other handlers this does not call super; the filled ad replaces any earlier
        // one.
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            interstitial = ad;
            lastLoadTime = System.currentTimeMillis();
            if(loadCallback!=null){
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (loadCallback != null) {
                // Reports code 0 rather than a network-specific code.
                loadCallback.onError(0);
            }
        }
    };

}
