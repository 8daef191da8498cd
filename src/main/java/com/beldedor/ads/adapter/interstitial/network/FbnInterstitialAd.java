/*
 * Adapts FbnInterstitialController to InterstitialAdapter. load creates the controller once with
 * the placement id, applies the current fbnOption and a fresh listener on every call, and then
 * loads. Load results go to that call's callback, while click, dismiss and display events go to
 * the inherited eventForwardingListener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitialAdListener;
import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitialController;

public class FbnInterstitialAd extends InterstitialAdapter {

    private FbnInterstitialController fbnAd;

    @Override
    public boolean isReady() {
        // Readiness is taken from the controller's isLoaded; no state is kept here.
        return fbnAd != null && fbnAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            fbnAd.show();
        }
    }

    @Override
    public void release() {
        if (fbnAd != null) {
            // The controller is destroyed but the field keeps it, so the next load reuses that
            // object.
            fbnAd.destroy();
        }
    }

    @Override
    public String getType() {
        return AdNetworkType.FBN.getValue();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (fbnAd == null) {
            fbnAd = new FbnInterstitialController(BeldedorAdsSdk.getContext(), affInfo.placementId);
        }
        // Applied on every load, unlike the placement id, so option changes in affInfo reach an
        // existing controller.
        fbnAd.setOption(affInfo.fbnOption);

        fbnAd.setListener(new FbnInterstitialAdListener() {
            @Override
            public void onClicked() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClicked();
                }
            }

            @Override
            public void onDismissed() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClosed();
                }
            }

            @Override
            public void onDisplayed() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onDisplayed();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (null != callback) {
                    // The controller's error code is passed through unchanged.
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onLoaded() {
                // loadedAt is set before the callback, so the callback already sees the fresh
                // load time.
                loadedAt = System.currentTimeMillis();
                if (null != callback) {
                    callback.onLoaded();
                }
            }
        });
        // Called last, after the option and listener are in place.
        fbnAd.load();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
