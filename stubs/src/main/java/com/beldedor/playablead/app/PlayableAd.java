// Stand-in for the playable ads SDK: what its interstitial and rewarded ads share. Each load fills
// one playable ad from the stand-in's own state (or fails while StubControl says "playable" fails);
// the user's click/close come from StubControl.
package com.beldedor.playablead.app;

import com.beldedor.stubs.StubControl;

abstract class PlayableAd<L extends PlayableAdListener> {

    private String cpApId;
    L listener;
    boolean ready;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void setCpApId(String cpApId) {
        this.cpApId = cpApId;
    }

    public void load() {
        ready = false;
        StubControl.serve("playable", () -> {
            ready = true;
            if (listener != null) listener.onAdLoaded();
        }, () -> {
            if (listener != null) listener.onAdLoadFailed();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        final L l = listener;
        if (!ready || l == null) {
            return;
        }
        ready = false;
        l.onAdDisplayed();
        StubControl.showing(l::onAdClicked, () -> closed(l));
    }

    /** The user closed the ad on screen. */
    void closed(L l) {
        l.onAdClosed();
    }
}
