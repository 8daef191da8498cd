// Stand-in for the IronSource SDK: one rewarded video for the app, fetched on init from its own state.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beldedor.stubs.StubControl;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static RewardedVideoListener sListener;
    private static boolean sAvailable;

    /**
     * Fetches a video on the main looper; the listener hears the availability. There is none for
     * an empty app key or while "ironsource" fails.
     */
    public static void init(Activity activity, final String appKey) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sAvailable = !TextUtils.isEmpty(appKey) && !StubControl.isFailing("ironsource");
                if (sListener != null) {
                    sListener.onRewardedVideoAvailabilityChanged(sAvailable);
                }
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    /**
     * Plays the available video; the user's close comes through StubControl and ends the video,
     * rewards it and closes it.
     */
    public static void showRewardedVideo() {
        final RewardedVideoListener listener = sListener;
        if (listener == null) {
            return;
        }
        if (!sAvailable) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        sAvailable = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                StubControl.showing(null, new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardedVideoAdEnded();
                        listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Reward", 1));
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }
        });
    }
}
