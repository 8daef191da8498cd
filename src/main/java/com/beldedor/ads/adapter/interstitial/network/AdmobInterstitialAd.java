/*
 * Adapts a Google Mobile Ads interstitial to InterstitialAdapter. load creates the InterstitialAd
 * once with the placement id, installs a fresh AdListener that reports load results to the given
 * callback and display, click and close events to the inherited eventForwardingListener, then
 * requests an ad. The loaded flag stands in for the SDK state when isReady runs off the UI thread:
 * it is cleared before each request and on failure, open and close, and set only in onAdLoaded.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.helper.AdmobCompat;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAd extends InterstitialAdapter {

    private InterstitialAd interstitialAd;
    private boolean loaded = false;

    /**
     * Reads the google_play_services_version integer resource and applies AdmobCompat with 9 or 11
     * only for two exact values; any other value, a null context or any exception does nothing.
     */
    private void reportSdkVersion() {
        try {
            Context context = BeldedorAdsSdk.getContext();
            if (context != null) {
                int google_play_services_version = context.getResources().getInteger(
                        Helper.getResId(BeldedorAdsSdk.getContext(), "integer", "google_play_services_version"));
                LogHelper.i("CadUtils admob version: " + google_play_services_version);
                if (google_play_services_version == 9080000) {
                    new AdmobCompat(BeldedorAdsSdk.getContext(), interstitialAd).apply("admob", 9);
                }
                if (google_play_services_version == 11020000) {
                    new AdmobCompat(BeldedorAdsSdk.getContext(), interstitialAd).apply("admob", 11);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isReady() {
        boolean ready = false;
        // On the UI thread the SDK is asked directly; on other threads the loaded flag kept by the
        // listener is used instead.
        if (Helper.isUIThread()) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                ready = true;
            }
        } else {
            if (interstitialAd != null && loaded) {
                ready = true;
            }
        }
        return ready;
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

        }
    }

    @Override
    public String getType() {
        return AdNetworkType.ADMOB.getValue();
    }

    @Override
    public void load(final LoadCallback callback) {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (null == interstitialAd) {
            // Created once; later loads reuse it with the same ad unit id, so a changed
            // placementId does not apply.
            interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext());
            interstitialAd.setAdUnitId(affInfo.placementId);
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loaded = false;
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loaded = false;
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The load time, the flag and the compat step are all set before the callback
                // reports success.
                loadedAt = System.currentTimeMillis();
                loaded = true;
                reportSdkVersion();
                if (null != callback) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening consumes the loaded ad, so isReady turns false off the UI thread as
                // well.
                loaded = false;
                if (null != eventForwardingListener) {
                    eventForwardingListener.onDisplayed();
                }
            }
        });
        // Cleared before the request so an ad shown or failed earlier is not reported ready while
        // the new one loads.
        loaded = false;
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
