package com.beldedor.ads.adapter.interstitial.fbn;

/**
 * Events of a full-screen Facebook native ad.
 */
public interface FbnInterstitialAdListener {

    void onClicked();

    void onDismissed();

    /**
     * Sent when the network logs the impression, not when the screen opens.
     */
    void onDisplayed();

    void onError(int errorCode);

    void onLoaded();
}
