/*
 * Bridges the in-house playable reward ad to RewardVideoAdapter. Each load fetches the ad object
 * for affInfo.placementId and installs a new listener. That listener forwards load results to the
 * stored LoadCallback, and display, close and click events to the base class's
 * rewardVideoListener. Readiness is delegated to the ad object. Showing sets the cp app id first.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.playablead.app.BeldedorPlayableRewardAd;
import com.beldedor.playablead.app.BeldedorPlayableRewardAdListener;

public class PlayableRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private static PlayableRewardVideoAdapter instance;
    private BeldedorPlayableRewardAd playableAd;
    private LoadCallback loadCallback;

    private PlayableRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Any context is accepted. Only the first call's context is stored, and it is later passed to
     * the ad's getInstance.
     */
    public static PlayableRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdColonyRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new PlayableRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isAdReady() {
        if (playableAd != null) {
            return playableAd.isReady();
        }

        return false;
    }

    @Override
    public void showAd() {
        // Does nothing when no ad is ready. Exceptions from setting the id or showing are
        // swallowed, so a failed show produces no event.
        if (isAdReady()) {
            try {
                playableAd.setCpApId(affInfo.cpAppId);
                playableAd.show();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.PLAYABLEADS.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // The held ad object and its listener are replaced on every load, so isAdReady always
        // reflects the latest placement.
        playableAd = BeldedorPlayableRewardAd.getInstance(context, affInfo.placementId);
        playableAd.setAdListener(new BeldedorPlayableRewardAdListener() {
            @Override
            public void onAdLoaded() {
                // The load time recorded here starts the cache window that isValid checks.
                lastLoadTime = System.currentTimeMillis();
                if (PlayableRewardVideoAdapter.this.loadCallback != null) {
                    PlayableRewardVideoAdapter.this.loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdLoadFailed() {
                if (PlayableRewardVideoAdapter.this.loadCallback != null) {
                    PlayableRewardVideoAdapter.this.loadCallback.onError(0);
                }
            }

            // Reward outcomes are not forwarded. The adapter reports only opened, closed and
            // clicked.
            @Override
            public void onAdReward() {
            }

            @Override
            public void onAdDontReward(String placement) {
            }

            @Override
            public void onAdDisplayed() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdClick();
                }
            }
        });

        // The callback is stored after the listener is installed but before loading starts, so
        // every result of this load finds it.
        this.loadCallback = loadCallback;
        playableAd.load();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
