package com.beldedor.ads.adapter.banner.base;

import android.view.View;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;

/**
 * One network's banner or rectangle for one placement: the wrapper loads it and, once loaded, puts
 * its view on screen.
 */
public abstract class BannerAdapter {

    /**
     * Set by the wrapper before load; AdmobBannerAd reads placementId at its first load.
     */
    protected AffInfo affInfo;
    /**
     * Null gives the plain banner size in AdmobBannerAd.
     */
    protected AdType adType;
    protected BannerListener bannerListener;

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    /**
     * BANNER or RECTANGLE; it sets the size of the network's view.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public abstract void load(LoadCallback callback);

    /**
     * The network's view; valid once load has reported onLoaded.
     */
    public abstract View getView();

    public abstract void destroy();
}
