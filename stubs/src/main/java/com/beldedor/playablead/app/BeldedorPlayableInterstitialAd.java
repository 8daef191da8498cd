// Stand-in for the playable ads SDK's interstitial: each load fills one playable ad from the
// stand-in's own state (or fails while StubControl says "playable" fails); the user's click/close
// come from StubControl.
package com.beldedor.playablead.app;

import android.content.Context;

public class BeldedorPlayableInterstitialAd extends PlayableAd<BeldedorPlayableIntersitialAdListener> {

    public BeldedorPlayableInterstitialAd(Context context, String adUnitId) {
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
