/*
 * Base for interstitial adapters. Subclasses supply isReady, show and release, and stamp loadedAt
 * when their network reports a load. This class holds the forwarding listener, the config and the
 * placement, and decides validity from them.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.interstitial.InterstitialListener;
import com.beldedor.ads.tool.LogHelper;

public abstract class InterstitialAdapter implements BaseAdAdapter {
     protected InterstitialListener eventForwardingListener;
     protected AffInfo affInfo;
     protected long loadedAt;
     protected String placement;

     public void setEventForwardingListener(InterstitialListener listener){
         this.eventForwardingListener=listener;
     }

    public abstract boolean isReady();
    public abstract void show();
    public abstract void release();

    @Override
    public AffInfo getAffInfo() {
        return affInfo;
    }

    @Override
    public boolean isValid() {
        // Valid only after a load has stamped loadedAt, while the age in milliseconds stays under
        // affInfo.cacheTime and the network still reports ready; e.g. an ad loaded 5000 ms ago
        // with cacheTime 3600000 passes if isReady is true. When loadedAt is 0 the check stops
        // before reading affInfo.
        boolean valid=loadedAt != 0 && System.currentTimeMillis() - loadedAt < affInfo.cacheTime && isReady();
        LogHelper.d("InterstitialAdapter isValid: "+valid);
        return valid;
    }

    @Override
    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
