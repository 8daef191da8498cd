/*
 * Load result callbacks; each one receives the placement name the wrapper used.
 */
package com.beldedor.ads.wrapper.interstitial;

/**
 * 插屏广告加载回调
 */
public interface BeldedorInterstitialLoadCallback {

    void onLoadSuccessed(String placement);

    void onLoadFailed(String placement);
}
