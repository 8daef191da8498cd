/*
 * Loads an AdMob banner for one network entry, then reports the result to the caller's
 * LoadCallback and a click to the BannerListener. The AdView is made on the first load, with its
 * size taken from adType and its unit id from affInfo.placementId, so setAdType and setAffInfo
 * must be called before that. Later loads reuse the same view and replace only its listener.
 */
package com.beldedor.ads.adapter.banner.network;

import android.content.Context;
import android.view.View;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;
import com.beldedor.ads.adapter.common.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner adapter: an AdView sized by the ad type, with the entry's placementId as ad unit.
 */
public class AdmobBannerAd extends BannerAdapter {

    private final Context context;
    private AdView adView;

    public AdmobBannerAd(Context context) {
        this.context = context;
    }

    @Override
    public void load(final LoadCallback callback) {
        // Size and unit id are set only when the view is made, so a later change to adType or
        // affInfo has no effect on it.
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(adType == AdType.RECTANGLE ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            adView.setAdUnitId(affInfo.placementId);
        }
        // Each load sets a new listener, so only the latest load's callback hears the result.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                // A banner opens its landing page when the user clicks it.
                if (bannerListener != null) {
                    bannerListener.onClicked();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View getView() {
        // This is null until the first load.
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
