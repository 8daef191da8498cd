/*
 * Bridges InnerSingleExitAd to InterstitialAdapter. Each load installs a new ExitAdListener that
 * reports load results to that call's callback and display, close and click events to the
 * inherited eventForwardingListener, then starts InnerSingleExitAd.load. Because
 * InnerSingleExitAdActivity reloads the ad when it closes, this listener can report onLoaded or
 * onError again after a show without another call to load.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAd;

/**
 * Adapter for the in-house interstitial. Readiness and display are delegated to
 * InnerSingleExitAd.
 */
public class InnerInterstitialAd extends InterstitialAdapter {

    private InnerSingleExitAd innerAd;

    @Override
    public boolean isReady() {
        // isLoaded becomes true only when a listener received onLoaded, which load below makes
        // possible by setting the listener first.
        return innerAd != null && innerAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            innerAd.show();
        }
    }

    @Override
    public void release() {
        if (innerAd != null) {
            // destroy clears the listener and the loaded flag, but innerAd is kept, so a later
            // load sets a new listener and reloads the same object.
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
        // Later changes to affInfo do not reach an existing controller.
        if (innerAd == null) {
            innerAd = new InnerSingleExitAd(BeldedorAdsSdk.getContext());
            innerAd.setShowMore(affInfo.showMore);
            innerAd.setAffJson(affInfo.info);
            innerAd.setPlacement(affInfo.placement);
        }
        innerAd.setListener(new ExitAdListener() {
            @Override
            public void onLoaded() {
                // Refreshed on every successful load, including the reload that follows a close.
                loadedAt = System.currentTimeMillis();
                if (null != callback) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onError(int reason) {
                // The reason is 0 when no ad was picked or an image did not decode.
                if (null != callback) {
                    callback.onError(reason);
                }
            }

            @Override
            public void onDisplayed() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onDisplayed();
                }
            }

            @Override
            public void onClosed() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClosed();
                }
            }

            @Override
            public void onClicked() {
                if (null != eventForwardingListener) {
                    eventForwardingListener.onClicked();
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
