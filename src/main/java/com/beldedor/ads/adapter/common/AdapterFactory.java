package com.beldedor.ads.adapter.common;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.banner.BannerAdapterFactory;
import com.beldedor.ads.adapter.exit.ExitAdapterFactory;
import com.beldedor.ads.adapter.interstitial.InterstitialAdapterFactory;
import com.beldedor.ads.adapter.video.VideoAdapterProvider;

/**
 * Creates the adapter of one network for one ad type.
 */
public abstract class AdapterFactory<T extends BaseAdAdapter> {

    /**
     * Returns a new factory on every call. BANNER and RECTANGLE share the banner factory, whose
     * createAdapter always returns null. Only unknown types reach default.
     */
    public static AdapterFactory getFactory(AdType type) {
        switch (type) {
            case BANNER:
            case RECTANGLE:
                return new BannerAdapterFactory();
            case INTERSTITIAL:
                return new InterstitialAdapterFactory();
            case REWARDVIDEO:
                return new VideoAdapterProvider();
            case EXIT:
                return new ExitAdapterFactory();
            default:
                return null;
        }
    }

    /**
     * Null when the network is unknown or its SDK is absent.
     */
    public abstract BaseAdAdapter createAdapter(Context context, String network);
}
