// Stand-in for the playable ads SDK's rewarded ad: one per placement; each load fills one playable
// ad from the stand-in's own state (or fails while StubControl says "playable" fails); the user's
// click/close come from StubControl, and a close after playing earns the reward.
package com.beldedor.playablead.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BeldedorPlayableRewardAd extends PlayableAd<BeldedorPlayableRewardAdListener> {

    private static final Map<String, BeldedorPlayableRewardAd> INSTANCES = new HashMap<>();

    private BeldedorPlayableRewardAd() {
    }

    public static synchronized BeldedorPlayableRewardAd getInstance(Context context, String placementId) {
        BeldedorPlayableRewardAd ad = INSTANCES.get(placementId);
        if (ad == null) {
            ad = new BeldedorPlayableRewardAd();
            INSTANCES.put(placementId, ad);
        }
        return ad;
    }

    @Override
    void closed(BeldedorPlayableRewardAdListener l) {
        l.onAdReward();
        l.onAdClosed();
    }
}
