/*
 * Each check names one class of a network SDK and reports whether that class can be loaded, which
 * stands for the SDK being linked. A check is only as right as its class name: if the SDK lacks
 * that exact class, the check reads false even when the SDK is present.
 */
package com.beldedor.ads.helper;

/**
 * Whether a network's SDK is linked into the app: each check looks for one of its classes.
 */
public class AdClassChecker {

    /**
     * Throwable, not just ClassNotFoundException, so a class that is present but fails to link or
     * initialise also reads as absent.
     */
    private static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean checkAdmobAds() {
        return exists("com.google.android.gms.ads.InterstitialAd");
    }

    public static boolean checkFacebookAds() {
        return exists("com.facebook.ads.InterstitialAd");
    }

    /**
     * A separate class from the interstitial check, so an SDK build without rewarded video reads
     * true above and false here.
     */
    public static boolean checkFacebookVideoAds() {
        return exists("com.facebook.ads.RewardedVideoAd");
    }

    public static boolean checkVungleAds() {
        return exists("com.vungle.publisher.VunglePub");
    }

    public static boolean checkPlayableAds() {
        return exists("com.beldedor.playablead.app.BeldedorPlayableInterstitialAd");
    }

    public static boolean checkUnityAds() {
        return exists("com.unity3d.ads.UnityAds");
    }

    public static boolean checkMobvistaAds() {
        return exists("com.mobvista.msdk.MobVistaSDK");
    }

    public static boolean checkVkAds() {
        return exists("com.my.target.ads.InterstitialAd");
    }

    public static boolean checkAdcolonyAds() {
        return exists("com.adcolony.sdk.AdColony");
    }

    public static boolean checkAppnextAds() {
        return exists("com.appnext.ads.fullscreen.RewardedVideo");
    }

    public static boolean checkApplovinAds() {
        return exists("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean checkChartboostAds() {
        return exists("com.chartboost.sdk.Chartboost");
    }

    public static boolean checkIronsourceAds() {
        return exists("com.ironsource.mediationsdk.IronSource");
    }
}
