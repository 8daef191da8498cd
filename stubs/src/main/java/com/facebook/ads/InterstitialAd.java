// Stand-in for the Facebook Audience Network SDK's interstitial: each loadAd fills one ad from the
// stand-in's own state (or fails while StubControl says "facebook" fails); the user's click/close
// come from StubControl.
package com.facebook.ads;

import android.content.Context;

import com.beldedor.stubs.StubControl;

public class InterstitialAd extends FacebookAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Returns nothing here, unlike the Audience Network show(), which returns a boolean.
     */
    public void show() {
        final InterstitialAdListener l = listener;
        if (!loaded || l == null) {
            return;
        }
        loaded = false;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        StubControl.showing(() -> l.onAdClicked(this), () -> l.onInterstitialDismissed(this));
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
