package com.beldedor.ads.adapter.banner;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;
import com.beldedor.ads.adapter.banner.network.AdmobBannerAd;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.helper.AdClassChecker;

/**
 * Maps a network name to its banner adapter. It returns null when the name is unknown or when
 * that network's SDK classes fail the AdClassChecker test.
 */
public class BannerAdapterFactory extends AdapterFactory {

    /**
     * Banner adapters are not BaseAdAdapters (the banner wrapper loads them itself), so there is
     * none to give; create gives the banner adapter.
     */
    @Override
    public BaseAdAdapter createAdapter(Context context, String network) {
        // Callers must use create for banners; this always returns null.
        return null;
    }

    public BannerAdapter create(Context context, String network) {
        // Only "admob" has a banner adapter. A null or any other name returns null.
        if (AdNetworkType.ADMOB.getValue().equals(network) && AdClassChecker.checkAdmobAds()) {
            return new AdmobBannerAd(context);
        }
        return null;
    }
}
