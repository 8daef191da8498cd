/*
 * Adapts the myTarget interstitial. load creates the ad once, using a slot id parsed from
 * affInfo.appKey and the SDK context, then clears the loaded flag and requests an ad. The listener
 * sets the flag and loadedAt on success, clears the flag on no ad, display or dismiss, and
 * forwards user events. show runs on the main thread.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.my.target.ads.InterstitialAd;

public class VkInterstitialAd extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;
    /**
     * True only between onLoad and the next display, dismiss, no-ad result or load call. isReady
     * relies on this flag because the ad object itself is never asked.
     */
    private boolean loaded=false;

    @Override
    public boolean isReady() {
        return interstitialAd!=null&&loaded;
    }

    @Override
    public void show() {
       // Posted to the main thread, so the display happens after show returns.
       Helper.runOnMainThread(new Runnable() {
           @Override
           public void run() {
               interstitialAd.show();
           }
       });
    }

    @Override
    public void release() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return AdNetworkType.VK.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        this.loadCallback=loadCallback;
        if(interstitialAd==null){
            // If appKey is not a number, the slot id stays 0; e.g. "12345" gives 12345 and "abc"
            // gives 0.
            int slotId=0;
            try{
                slotId=Integer.parseInt(affInfo.appKey);
            }catch (Exception ignored){
            }
            interstitialAd   = new InterstitialAd(slotId,BeldedorAdsSdk.getContext());
        }
        interstitialAd.setListener(interstitialAdListener);
        // Cleared before the request so that an older ad is not reported ready while the new load
        // is pending.
        loaded=false;
        interstitialAd.load();
    }

    InterstitialAd.InterstitialAdListener interstitialAdListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onVideoCompleted(InterstitialAd ad) {

        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            loaded=false;
            if (eventForwardingListener != null) eventForwardingListener.onClosed();
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            // Once the ad is displayed, isReady turns false, so the same ad is not offered again.
            loaded=false;
            if (eventForwardingListener != null) eventForwardingListener.onDisplayed();
        }

        @Override
        public void onLoad(InterstitialAd ad) {
            loadedAt=System.currentTimeMillis();
            loaded=true;
            if (loadCallback!=null)  loadCallback.onLoaded();
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            loaded=false;
            if(loadCallback!=null) loadCallback.onError(0);
        }

        @Override
        public void onClick(InterstitialAd ad) {
            if (eventForwardingListener != null) eventForwardingListener.onClicked();
        }
    };
}
