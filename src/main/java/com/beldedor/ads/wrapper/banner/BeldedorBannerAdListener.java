package com.beldedor.ads.wrapper.banner;

/**
 * Tells the app that a banner or rectangle went on screen or was clicked.
 */
public interface BeldedorBannerAdListener {

    void onDisplayed();

    void onClicked();
}
