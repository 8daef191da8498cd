// Stand-in for the myTarget SDK's interstitial: each load fills one ad for the slot from the
// stand-in's own state (or reports no ad while StubControl says "vk" fails); the user's click/close
// come from StubControl.
package com.my.target.ads;

import android.content.Context;

import com.beldedor.stubs.StubControl;

public class InterstitialAd {

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = false;
        StubControl.serve("vk", () -> {
            loaded = true;
            if (listener != null) listener.onLoad(this);
        }, () -> {
            if (listener != null) listener.onNoAd("no ad for slot " + slotId, this);
        });
    }

    public void show() {
        final InterstitialAdListener l = listener;
        if (!loaded || l == null) {
            return;
        }
        loaded = false;
        l.onDisplay(this);
        StubControl.showing(() -> l.onClick(this), () -> l.onDismiss(this));
    }
}
