package com.beldedor.ads.adapter.banner;

/**
 * Tells the banner wrapper that the user clicked a network's banner.
 */
public interface BannerListener {

    /**
     * AdmobBannerAd calls it from onAdOpened and counts that as the click.
     */
    void onClicked();
}
