package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.wrapper.interstitial.InterstitialAdWrapper;

/**
 * The interstitial ad of one placement, as apps and the Unity bridge create it.
 */
public class BeldedorInterstitialAd extends InterstitialAdWrapper {

    /**
     * Each call makes a new object; nothing is cached here.
     */
    public BeldedorInterstitialAd(Context context, String placement) {
        super(context, placement);
    }
}
