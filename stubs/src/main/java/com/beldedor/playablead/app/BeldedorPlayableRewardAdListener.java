// Stand-in for the playable ads SDK: the callbacks of a playable rewarded ad.
package com.beldedor.playablead.app;

public interface BeldedorPlayableRewardAdListener {

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdReward();

    void onAdDontReward(String placement);

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
