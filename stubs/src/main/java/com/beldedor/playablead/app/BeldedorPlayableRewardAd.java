// Stand-in for the playable ads SDK's rewarded ad: one per placement; each load fills one playable
// ad from the stand-in's own state (or fails while StubControl says "playable" fails); the user's
// click/close come from StubControl, and a close after playing earns the reward.
package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;

import java.util.HashMap;
import java.util.Map;

public class BeldedorPlayableRewardAd {

    private static final Map<String, BeldedorPlayableRewardAd> INSTANCES = new HashMap<>();

    private final String placementId;
    private String cpApId;
    private BeldedorPlayableRewardAdListener listener;
    private boolean ready;

    private BeldedorPlayableRewardAd(String placementId) {
        this.placementId = placementId;
    }

    public static synchronized BeldedorPlayableRewardAd getInstance(Context context, String placementId) {
        BeldedorPlayableRewardAd ad = INSTANCES.get(placementId);
        if (ad == null) {
            ad = new BeldedorPlayableRewardAd(placementId);
            INSTANCES.put(placementId, ad);
        }
        return ad;
    }

    public void setAdListener(BeldedorPlayableRewardAdListener listener) {
        this.listener = listener;
    }

    public void setCpApId(String cpApId) {
        this.cpApId = cpApId;
    }

    public void load() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            BeldedorPlayableRewardAdListener l = listener;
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
        final BeldedorPlayableRewardAdListener l = listener;
        if (!ready || l == null) {
            return;
        }
        ready = false;
        l.onAdDisplayed();
        StubControl.showing(l::onAdClicked, () -> {
            l.onAdReward();
            l.onAdClosed();
        });
    }
}
