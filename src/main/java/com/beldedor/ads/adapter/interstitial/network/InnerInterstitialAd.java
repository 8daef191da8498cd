package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.interstitial.inner.InnerInterstitialController;
import com.beldedor.ads.adapter.interstitial.inner.InnerInterstitialListener;

/**
 * Adapter for the in-house interstitial. Readiness and display are delegated to
 * InnerInterstitialController.
 */
public class InnerInterstitialAd extends InterstitialAdapter {

    private InnerInterstitialController innerAd;

    @Override
    public boolean isReady() {
        return innerAd != null && innerAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            innerAd.show();
        }
    }

    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.destroy();
        }
    }

    @Override
    public String getType() {
        return AdNetworkType.INNER.getValue();
    }

    @Override
    public void load(final LoadCallback callback) {
        // showMore, affJson and placement are copied only when the controller is first created.
        // Later changes to config or affJson do not reach an existing controller.
        if (innerAd == null) {
            innerAd = new InnerInterstitialController(BeldedorAdsSdk.getContext());
            innerAd.setShowMore(config.showMore);
            innerAd.setAffJson(affJson);
            innerAd.setPlacement(config.placement);
        }
        // Replaced on every load, so only the latest callback gets onLoaded or onError.
        innerAd.setListener(new InnerInterstitialListener() {
            @Override
            public void onLoaded() {
                loadedTime = System.currentTimeMillis();
                if (null != callback) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onError(int reason) {
                if (null != callback) {
                    callback.onError(reason);
                }
            }

            @Override
            public void onDisplayed() {
                if (null != eventListener) {
                    eventListener.onDisplayed();
                }
            }

            @Override
            public void onClosed() {
                if (null != eventListener) {
                    eventListener.onClosed();
                }
            }

            @Override
            public void onClicked() {
                if (null != eventListener) {
                    eventListener.onClicked();
                }
            }
        });
        innerAd.load();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
