// Stand-in for the Facebook Audience Network SDK: what its ads share. Each loadAd fills one ad from
// the stand-in's own state, or fails while StubControl says "facebook" fails.
package com.facebook.ads;

import com.beldedor.stubs.StubControl;

abstract class FacebookAd<L extends AdListener> implements Ad {

    final String placementId;
    L listener;
    boolean loaded;

    FacebookAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        StubControl.serve("facebook", () -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE));
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
