// Stand-in for the Facebook Audience Network SDK's rewarded video: each loadAd fills one video from
// the stand-in's own state (or fails while StubControl says "facebook" fails); closing it after
// watching completes the video.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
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
        final RewardedVideoAdListener l = listener;
        if (!loaded || l == null) {
            return;
        }
        loaded = false;
        l.onLoggingImpression(this);
        StubControl.showing(() -> l.onAdClicked(this), () -> {
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
    }
}
