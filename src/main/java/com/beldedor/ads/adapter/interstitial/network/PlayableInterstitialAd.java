/*
 * Adapts the Beldedor playable interstitial. load builds the ad object once, attaches the listener
 * and requests an ad. The listener stamps loadedAt and reports to the latest LoadCallback, and
 * forwards display, close and click events. show passes affInfo.cpAppId to the ad before
 * displaying it, and release destroys the ad object.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.playablead.app.BeldedorPlayableIntersitialAdListener;
import com.beldedor.playablead.app.BeldedorPlayableInterstitialAd;

public class PlayableInterstitialAd extends InterstitialAdapter {
    private BeldedorPlayableInterstitialAd interstitialAd;
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // False until the first load has created the ad object.
        return interstitialAd!=null&&interstitialAd.isReady();
    }

    @Override
    public void show() {
        if(isReady()){
            // The cp app id is set at show time, so a changed affInfo.cpAppId applies from the
            // next show.
            interstitialAd.setCpApId(affInfo.cpAppId);
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        // Does nothing before the first load, and the reference is kept after destroy.
        if(interstitialAd!=null) interstitialAd.destroy();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return AdNetworkType.PLAYABLEADS.getValue();
    }

    @Override
    public void load( LoadCallback loadCallback) {
        this.loadCallback=loadCallback;
        // Built once with the SDK-wide context and affInfo.placementId. Later loads reuse it, so a
        // changed placementId takes no effect.
        if(interstitialAd==null){
            interstitialAd=new BeldedorPlayableInterstitialAd(BeldedorAdsSdk.getContext(),affInfo.placementId);
        }
        // The listener is set on every load, before load() is called, so the result reaches the
        // LoadCallback that this call stored.
        interstitialAd.setAdListener(playableAdListener);
        interstitialAd.load();
    }



    BeldedorPlayableIntersitialAdListener playableAdListener =new BeldedorPlayableIntersitialAdListener() {
        @Override
        public void onAdLoaded() {
            loadedAt=System.currentTimeMillis();
            if (loadCallback!=null)  loadCallback.onLoaded();
        }

        @Override
        public void onAdDisplayed() {
            if (eventForwardingListener != null) eventForwardingListener.onDisplayed();
        }

        @Override
        public void onAdClosed() {
            if (eventForwardingListener != null)eventForwardingListener.onClosed();
        }

        @Override
        public void onAdClicked() {
            if (eventForwardingListener != null) eventForwardingListener.onClicked();
        }

        @Override
        public void onAdLoadFailed() {
            if(loadCallback!=null) loadCallback.onError(0);
        }
    };
}
