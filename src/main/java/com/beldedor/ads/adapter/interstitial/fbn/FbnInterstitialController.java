/*
 * load replaces any previous NativeAd with a new one whose SDK callbacks set the loaded flag and
 * pass on to the FbnInterstitialAdListener, with impressions becoming onDisplayed. show hands the
 * controller to FbnInterstitialActivity through the static showing field and starts it. The
 * activity reads the ad back through getNativeAd and isFullClick and calls onDismissed when it
 * closes. One show spends a loaded ad; call load again before the next.
 */
package com.beldedor.ads.adapter.interstitial.fbn;

import android.content.Context;
import android.content.Intent;

import com.beldedor.ads.tool.LogHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads a Facebook native ad and shows it full screen in FbnInterstitialActivity, as an
 * interstitial. One ad is on screen at a time.
 */
public class FbnInterstitialController {

    /** The whole ad screen is clickable; with any other option only the call-to-action button is. */
    private static final String OPTION_FULL_CLICK = "full";

    /** The controller whose ad FbnInterstitialActivity shows. */
    static FbnInterstitialController showing;

    private final Context context;
    private final String placementId;
    private String option;
    private FbnInterstitialAdListener listener;
    private NativeAd nativeAd;
    /**
     * Own ready flag: set only by onAdLoaded, and cleared by load, show and destroy.
     */
    private boolean loaded;

    public FbnInterstitialController(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setListener(FbnInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = false;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) listener.onError(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
                if (listener != null) listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) listener.onClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) listener.onDisplayed();
            }
        });
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        // Both this flag and the SDK's own state must say loaded; after show, the cleared flag
        // alone makes this false.
        return loaded && nativeAd != null && nativeAd.isAdLoaded();
    }

    public void show() {
        if (!isLoaded()) {
            return;
        }
        // Spent once on screen.
        loaded = false;
        showing = this;
        try {
            Intent intent = new Intent(context, FbnInterstitialActivity.class);
            // Needed because the context given to the constructor may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e("FbnInterstitialController show: " + e.getMessage());
            // The screen never opened, so showing is cleared here and no dismissal is reported.
            showing = null;
        }
    }

    public void destroy() {
        loaded = false;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    NativeAd getNativeAd() {
        return nativeAd;
    }

    boolean isFullClick() {
        return OPTION_FULL_CLICK.equals(option);
    }

    void onDismissed() {
        // Clears showing only if it still points here, so a later show by another controller is
        // not undone.
        if (showing == this) {
            showing = null;
        }
        if (listener != null) listener.onDismissed();
    }
}
