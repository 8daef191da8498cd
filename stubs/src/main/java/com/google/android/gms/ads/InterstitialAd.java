// Stand-in for the AdMob SDK's interstitial: each loadAd fills one ad from the stand-in's own state
// (or fails while StubControl says "admob" fails); the user's click/close come from StubControl.
package com.google.android.gms.ads;

import android.content.Context;

import com.beldedor.stubs.StubControl;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        // No ad unit id check here; AdMob's loadAd throws when it is unset.
        StubControl.serve("admob", () -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        listener.onAdOpened();
        StubControl.showing(listener::onAdLeftApplication, listener::onAdClosed);
    }
}
