// Stand-in for the Facebook Audience Network SDK's interstitial: each loadAd fills one ad from the
// stand-in's own state (or fails while StubControl says "facebook" fails); the user's click/close
// come from StubControl.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener l = listener;
            if (StubControl.isFailing("facebook")) {
                if (l != null) l.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE));
            } else {
                loaded = true;
                if (l != null) l.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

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
