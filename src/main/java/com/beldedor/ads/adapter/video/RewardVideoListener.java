package com.beldedor.ads.adapter.video;

/**
 * Events of a rewarded video on screen, as an adapter forwards them from its network.
 */
public interface RewardVideoListener {

    /**
     * No reward event here: only opening, closing and clicks are forwarded.
     */
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdClick();
}
