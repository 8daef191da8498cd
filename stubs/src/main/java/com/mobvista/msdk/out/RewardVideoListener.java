// Stand-in for the Mobvista SDK: the callbacks of a reward video unit.
package com.mobvista.msdk.out;

public interface RewardVideoListener {

    void onVideoLoadSuccess();

    void onVideoLoadFail();

    void onVideoAdClicked(String unitId);

    void onShowFail(String error);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
