// Stand-in for the playable ads SDK: the callbacks of a playable rewarded ad (PlayableAdListener's, and its reward).
package com.beldedor.playablead.app;

public interface BeldedorPlayableRewardAdListener extends PlayableAdListener {

    void onAdReward();

    void onAdDontReward(String placement);
}
