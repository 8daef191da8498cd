/*
 * Bridges the IronSource static rewarded-video API to the reward-video adapter contract through a
 * shared adapter bound to the latest Activity. load answers at once when a video is available.
 * Otherwise it marks a load as pending, initializes the SDK with the app key and registers the
 * listener. During a pending load, the listener turns the next availability change into exactly
 * one onLoaded or onError on the saved callback, and it forwards open and close events to
 * rewardVideoListener.
 */
package com.beldedor.ads.adapter.video.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.LogHelper;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Ironsource reward video adapter instance
     */
    private static IronSourceRewardVideoAdapter instance;

    /**
     * True from a load that had to wait until the next availability change; the listener reads and
     * clears it.
     */
    private boolean loading = false;

    private LoadCallback loadCallback;

    private Context context;

    public IronSourceRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of IronsourceRewardVideoAdapter
     *
     * @param context @return ironsource IronsourceRewardVideoAdapter instance
     */
    public static IronSourceRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.w("IronsourceRewardVideoAdapter getInstance: context is not activity", null);
            return null;
        }
        if (instance == null) {
            synchronized (IronSourceRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new IronSourceRewardVideoAdapter(context);
                }
            }
        }
        // The latest Activity replaces the held one, so a destroyed Activity is not used.
        instance.context = context;
        return instance;
    }

    @Override
    public boolean isAdReady() {
        // Reads availability from the SDK, so no local ad object is needed.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.IRONSOURCE.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        // Saved even when the context check below fails, in which case no callback is ever made.
        loadCallback = callback;
        if (context == null || !(context instanceof Activity)) {
            LogHelper.w("IronsourceRewardVideoAdapter load: context is not activity", null);
            return;
        }
        // Example: if a video is already available, onLoaded is called immediately and the SDK is
        // not initialized again.
        if (isAdReady()) {
            lastLoadTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            // Marks a pending load, so that only a change during a load is reported to the
            // callback.
            loading = true;
            // Every load that finds no video calls init again before registering the listener.
            IronSource.init((Activity) context, affInfo.appKey);
            IronSource.setRewardedVideoListener(rewardedListener);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Listener
     */
    RewardedVideoListener rewardedListener = new RewardedVideoListener() {
        // Changes that arrive while no load is pending are only logged.
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LogHelper.i("ironsource onRewardedVideoAvailabilityChanged: " + available);
            // A change to available reports loaded only while a load is pending.
            if (loading && available) {
                loading = false;
                lastLoadTime = System.currentTimeMillis();
                if (loadCallback != null){
                    loadCallback.onLoaded();
                }
            }
            // Example: loading is true and available arrives false, so the first branch is
            // skipped, loading is cleared and onError(0) is called.
            if (loading && !available) {
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onError(0);
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

        }
    };
}
