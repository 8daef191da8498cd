/*
 * Adapts the Facebook Audience Network interstitial to InterstitialAdapter. load creates the
 * InterstitialAd once for the placement id, then on every call installs a new listener that sends
 * load results to that call's callback and click, display and dismiss events to the inherited
 * eventForwardingListener, before requesting an ad.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAd extends InterstitialAdapter {

    private InterstitialAd interstitialAd;

    @Override
    public boolean isReady() {
        // Readiness comes straight from the SDK; this adapter keeps no loaded flag of its own.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        if (interstitialAd != null) {
            // interstitialAd is destroyed but the field keeps it, so a later load reuses the same
            // object.
            interstitialAd.destroy();
        }
    }

    @Override
    public String getType() {
        return AdNetworkType.FACEBOOK.getValue();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (interstitialAd == null) {
            // The placement id is fixed at creation; later loads keep it.
            interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext(), affInfo.placementId);
        }
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // loadedAt records when the ad loaded, so that its age can be checked later.
                loadedAt = System.currentTimeMillis();
                if (null != callback) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != callback) {
                    // The SDK's numeric error code is passed on unchanged.
                    callback.onError(adError.getErrorCode());
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClosed();
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onDisplayed();
                }
            }

            // Impressions are not forwarded; onDisplayed is the display event callers receive.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The listener is set before loadAd so no result arrives without a handler.
        interstitialAd.loadAd();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
