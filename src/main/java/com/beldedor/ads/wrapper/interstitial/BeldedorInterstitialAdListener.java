/*
 * Callbacks the interstitial wrapper forwards to the app on display, click and close.
 */
package com.beldedor.ads.wrapper.interstitial;

/**
 * 插屏广告展示监听器
 */
public interface BeldedorInterstitialAdListener {

    void onDisplayed();

    void onClicked();

    void onClosed();
}
