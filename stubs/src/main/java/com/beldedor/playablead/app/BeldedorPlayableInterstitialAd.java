// Stand-in for the playable ads SDK's interstitial: each load fills one playable ad from the
// stand-in's own state (or fails while StubControl says "playable" fails); the user's click/close
// come from StubControl.
package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;

public class BeldedorPlayableInterstitialAd {

    private final String adUnitId;
    private String cpApId;
    private BeldedorPlayableIntersitialAdListener listener;
    private boolean ready;

    public BeldedorPlayableInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(BeldedorPlayableIntersitialAdListener listener) {
        this.listener = listener;
    }

    public void setCpApId(String cpApId) {
        this.cpApId = cpApId;
    }

    public void load() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            BeldedorPlayableIntersitialAdListener l = listener;
            if (StubControl.isFailing("playable")) {
                if (l != null) l.onAdLoadFailed();
            } else {
                ready = true;
                if (l != null) l.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        final BeldedorPlayableIntersitialAdListener l = listener;
        if (!ready || l == null) {
            return;
        }
        ready = false;
        l.onAdDisplayed();
        StubControl.showing(l::onAdClicked, l::onAdClosed);
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
