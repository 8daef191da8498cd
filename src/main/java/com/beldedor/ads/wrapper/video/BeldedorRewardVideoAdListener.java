package com.beldedor.ads.wrapper.video;

/**
 * The app's listener of the rewarded video: reward or no reward (with the reason), then closed.
 */
public interface BeldedorRewardVideoAdListener {

    void onVideoAdReward();

    void onVideoAdDisplayed();

    void onVideoAdDontReward(String reason);

    void onVideoAdClosed();

    void onVideoAdClicked();
}
