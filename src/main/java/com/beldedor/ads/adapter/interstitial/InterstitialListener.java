package com.beldedor.ads.adapter.interstitial;

/**
 * What an interstitial adapter reports about its ad on screen; the wrapper listens.
 */
public interface InterstitialListener {

    /**
     * Only on-screen events; load results do not come through here.
     */
    void onClicked();

    void onClosed();

    void onDisplayed();
}
