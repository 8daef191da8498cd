/*
 * Adapts Appnext's RewardedVideo to the reward-video adapter contract as a shared instance. Each
 * load initializes the Appnext base SDK once. initAd then creates the RewardedVideo for the
 * placement on first use and re-registers all five callbacks before loadAd is called. The loaded
 * callback stamps lastLoadTime and answers the saved LoadCallback, and the error callback reports
 * failure. The opened, clicked and closed callbacks forward to rewardVideoListener.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;

public class AppnextRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Appnext reward video adapter instance
     */
    private static AppnextRewardVideoAdapter instance;

    private Context context;
    private RewardedVideo rewardedVideo;

    /**
     * Guards Appnext.init so that it runs on the first load only.
     */
    private boolean initialized = false;
    private LoadCallback loadCallback;

    private AppnextRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of AppnextRewardVideoAdapter
     *
     * @param context @return appnext AppnextRewardVideoAdapter instance
     */
    public static AppnextRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AppnextRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AppnextRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }


    /**
     * Must run before loadAd, because it is what creates rewardedVideo. load calls it every time,
     * so the callbacks are set again on each load while the ad object is kept. The placement id is
     * read only when the object is first created, so a later change to it has no effect here.
     */
    private void initAd() {
        if (rewardedVideo == null) {
            rewardedVideo = new RewardedVideo(context, affInfo.placementId);
        }

        /**
         * Register for Appnext ad loaded callback.
         */
        rewardedVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                lastLoadTime=System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
        });

        /**
         * Register for Appnext error callback.
         */
        rewardedVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(final String error) {
                if (loadCallback != null) {
                    // The error string is not passed on; the callback always gets 0.
                    loadCallback.onError(0);
                }
            }
        });

        /**
         * Register for Appnext opened callback.
         */
        rewardedVideo.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdOpened();
                }
            }
        });

        /**
         * Callback when the user clicks an ad that was loaded and shown.
         */
        rewardedVideo.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdClick();
                }
            }
        });

        rewardedVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    @Override
    public boolean isAdReady() {
        // rewardedVideo is null before the first load, so the result is false then.
        return rewardedVideo != null && rewardedVideo.isAdLoaded();
    }

    /**
     * show the advertising
     */
    @Override
    public void showAd() {
        if (isAdReady()) {
            rewardedVideo.showAd();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetworkType.APPNEXT.getValue();
    }

    @Override
    public void load(LoadCallback callback) {
        // Stored before loading so that the loaded and error callbacks reach this caller.
        loadCallback = callback;
        if(!initialized){
            Appnext.init(context);
            initialized = true;
        }
        //init
        initAd();
        //load
        rewardedVideo.loadAd();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {

    }

}
