// Stand-in for the playable ads SDK: the callbacks of a playable interstitial.
package com.beldedor.playablead.app;

public interface BeldedorPlayableIntersitialAdListener {

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
