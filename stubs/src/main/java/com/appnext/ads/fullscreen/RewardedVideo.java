// Stand-in for the Appnext SDK: a rewarded video of one placement, loaded from its own state.
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.beldedor.stubs.StubControl;

/**
 * Unlike the Appnext SDK, which fetches its ads over the network, loadAd here only checks init,
 * the placement id and StubControl, and the Context passed to the constructor goes unused.
 */
public class RewardedVideo {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    private boolean loaded;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;

    public RewardedVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Loads on the main looper; fails without init or placement, or while "appnext" fails. */
    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!Appnext.isInitialized() || TextUtils.isEmpty(placementId) || StubControl.isFailing("appnext")) {
                    loaded = false;
                    if (onAdError != null) {
                        onAdError.adError("No Ads");
                    }
                    return;
                }
                loaded = true;
                if (onAdLoaded != null) {
                    onAdLoaded.adLoaded();
                }
            }
        });
    }

    /** Opens the loaded ad; the user's click and close come through StubControl. */
    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (onAdOpened != null) {
                    onAdOpened.adOpened();
                }
                StubControl.showing(new Runnable() {
                    @Override
                    public void run() {
                        if (onAdClicked != null) {
                            onAdClicked.adClicked();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (onAdClosed != null) {
                            onAdClosed.onAdClosed();
                        }
                    }
                });
            }
        });
    }
}
