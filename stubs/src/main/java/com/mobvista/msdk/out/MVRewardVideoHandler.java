// Stand-in for the Mobvista SDK's reward video unit: each load fills one video from the stand-in's
// own state (or fails while StubControl says "mobvista" fails); the user's click/close come from
// StubControl, and a close after watching grants the reward of the show id.
package com.mobvista.msdk.out;

import android.app.Activity;

import com.beldedor.stubs.StubControl;

public class MVRewardVideoHandler {

    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = false;
        StubControl.serve("mobvista", () -> {
            ready = true;
            if (listener != null) listener.onVideoLoadSuccess();
        }, () -> {
            if (listener != null) listener.onVideoLoadFail();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        final RewardVideoListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            l.onShowFail("no video loaded");
            return;
        }
        ready = false;
        l.onAdShow();
        StubControl.showing(() -> l.onVideoAdClicked(unitId), () -> l.onAdClose(true, rewardId, 1f));
    }
}
