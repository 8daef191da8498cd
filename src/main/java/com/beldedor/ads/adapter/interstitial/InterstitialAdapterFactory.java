/*
 * Turns a network type string into an interstitial adapter. Each branch compares the type with one
 * AdNetworkType value and, except for the INNER type, also requires the matching AdClassChecker
 * check, so a network whose classes fail the check yields null, as does an unknown type. Unity,
 * Mobvista and rewarded AdMob adapters come from getInstance methods, the last of which returns
 * one shared object; every other branch builds a new adapter per call.
 */
package com.beldedor.ads.adapter.interstitial;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.AdmobRewardedVideoAd;
import com.beldedor.ads.adapter.interstitial.network.FacebookInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.FbnInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.AdmobInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.MobvistaInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.PlayableInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.UnityInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.VkInterstitialAd;
import com.beldedor.ads.adapter.interstitial.network.VungleInterstitialAd;
import com.beldedor.ads.helper.AdClassChecker;

public class InterstitialAdapterFactory extends AdapterFactory {

    @Override
    public BaseAdAdapter createAdapter(Context context, String type) {
        // Narrows the generic factory call to the interstitial adapter type; callers must handle a
        // null result.
        return createInterstitialAdapter(context, type);
    }

    public InterstitialAdapter createInterstitialAdapter(Context context, String type) {
        InterstitialAdapter interstitialAdapter = null;
        // A null type throws a NullPointerException here, since equals is called on it.
        if (type.equals(AdNetworkType.ADMOB.getValue()) && AdClassChecker.checkAdmobAds()) {
            interstitialAdapter = new AdmobInterstitialAd();
        } else if (type.equals(AdNetworkType.FACEBOOK.getValue()) && AdClassChecker.checkFacebookAds()) {
            interstitialAdapter = new FacebookInterstitialAd();
        } else if (type.equals(AdNetworkType.INNER.getValue())) {
            interstitialAdapter = new InnerInterstitialAd();
        } else if (type.equals(AdNetworkType.FBN.getValue()) && AdClassChecker.checkFacebookAds()) {
            interstitialAdapter = new FbnInterstitialAd();
        } else if (type.equals(AdNetworkType.VUNGLE.getValue()) && AdClassChecker.checkVungleAds()) {
            interstitialAdapter = new VungleInterstitialAd();
        } else if (type.equals(AdNetworkType.PLAYABLEADS.getValue()) && AdClassChecker.checkPlayableAds()) {
            interstitialAdapter = new PlayableInterstitialAd();
        } else if (type.equals(AdNetworkType.UNITY.getValue()) && AdClassChecker.checkUnityAds()) {
            // Unity and Mobvista adapters are obtained from their getInstance methods with the
            // context, not from a constructor.
            interstitialAdapter = UnityInterstitialAd.getInstance(context);
        } else if (type.equals(AdNetworkType.MOBVISTA.getValue()) && AdClassChecker.checkMobvistaAds()) {
            interstitialAdapter = MobvistaInterstitialAd.getInstance(context);
        } else if (type.equals(AdNetworkType.ADMOB_R.getValue()) && AdClassChecker.checkAdmobAds()) {
            // AdmobRewardedVideoAd.getInstance returns one process-wide object, so every ADMOB_R
            // adapter shares its state, including playing and the last callback.
            interstitialAdapter = AdmobRewardedVideoAd.getInstance();
        } else if (type.equals(AdNetworkType.VK.getValue()) && AdClassChecker.checkVkAds()) {
            interstitialAdapter = new VkInterstitialAd();
        }
        return interstitialAdapter;
    }
}
