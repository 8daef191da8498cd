package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.wrapper.video.BeldedorRewardVideoWrapper;

/**
 * The app's rewarded video: one wrapper for the process, built with the first activity given.
 */
public class BeldedorRewardVideoAd extends BeldedorRewardVideoWrapper {

    private static BeldedorRewardVideoAd sInstance;

    private BeldedorRewardVideoAd(Activity context) {
        super(context);
    }

    /**
     * Later calls ignore their activity and return the first wrapper. Synchronized so that two
     * threads cannot build two wrappers.
     */
    public static synchronized BeldedorRewardVideoAd getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new BeldedorRewardVideoAd(context);
        }
        return sInstance;
    }
}
