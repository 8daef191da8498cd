// Stand-in for the playable ads SDK: the callbacks its interstitial and rewarded ads share.
package com.beldedor.playablead.app;

interface PlayableAdListener {

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
