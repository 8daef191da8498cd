// Stand-in for the AppLovin SDK: an incentivized interstitial that preloads one ad from its own state.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.beldedor.stubs.StubControl;

public class AppLovinIncentivizedInterstitial {

    /** Error code of a preload that got no ad. */
    public static final int NO_FILL = 204;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** Receives an ad on the main looper; fails while the SDK is uninitialized or "applovin" fails. */
    public void preload(final AppLovinAdLoadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!AppLovinSdk.isInitialized() || StubControl.isFailing("applovin")) {
                    if (listener != null) {
                        listener.failedToReceiveAd(NO_FILL);
                    }
                    return;
                }
                ad = new AppLovinAd();
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }
        });
    }

    /**
     * Displays the preloaded ad; the user's click and close come through StubControl. The reward
     * and playback listeners are slots only: this stand-in reports the close through adHidden.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(shown);
                }
                StubControl.showing(new Runnable() {
                    @Override
                    public void run() {
                        if (clickListener != null) {
                            clickListener.adClicked(shown);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (displayListener != null) {
                            displayListener.adHidden(shown);
                        }
                    }
                });
            }
        });
    }
}
