package com.beldedor.ads.helper;

import android.content.Context;

import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

/**
 * Reports which Play services (AdMob SDK) major version served a loaded interstitial, for the
 * versions whose behaviour differs and is watched.
 */
public class AdmobCompat {

    private final InterstitialAd interstitialAd;

    public AdmobCompat(Context context, InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Only logs and reports the version under "_NEW_SDK_VERSION"; nothing about the ad changes. A
     * null interstitial reports an empty ad unit.
     */
    public void apply(String network, int version) {
        LogHelper.i("AdmobCompat " + network + " sdk version: " + version);
        HashMap<String, String> params = new HashMap<>();
        params.put("__network", network);
        params.put("__sdk_version", String.valueOf(version));
        params.put("__ad_unit", interstitialAd == null ? "" : String.valueOf(interstitialAd.getAdUnitId()));
        TrackingHelper.build().setKey("_NEW_SDK_VERSION").addParams(params).log();
    }
}
