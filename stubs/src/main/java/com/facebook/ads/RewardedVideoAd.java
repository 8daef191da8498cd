// Stand-in for the Facebook Audience Network SDK's rewarded video: each loadAd fills one video from
// the stand-in's own state (or fails while StubControl says "facebook" fails); closing it after
// watching completes the video.
package com.facebook.ads;

import android.content.Context;

import com.beldedor.stubs.StubControl;

public class RewardedVideoAd extends FacebookAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Returns nothing here, unlike the Audience Network show(), which returns a boolean.
     */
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
