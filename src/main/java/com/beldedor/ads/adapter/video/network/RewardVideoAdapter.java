package com.beldedor.ads.adapter.video.network;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.video.RewardVideoListener;
import com.beldedor.ads.tool.LogHelper;

/**
 * Base class for rewarded-video adapters. It holds the configuration, the placement, the last load
 * time, and the listener for open, click and close events.
 */
public abstract class RewardVideoAdapter implements BaseAdAdapter {

    protected AffInfo affInfo;
    protected String placement;
    protected long lastLoadTime;
    protected RewardVideoListener rewardVideoListener;

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        this.rewardVideoListener = rewardVideoListener;
    }

    public abstract boolean isAdReady();

    public abstract void showAd();

    public abstract void release();

    @Override
    public AffInfo getAffInfo() {
        return this.affInfo;
    }

    /**
     * Requires setAffInfo first. A lastLoadTime of 0 means never loaded. Example: an ad loaded at
     * 1,000 ms with a cacheTime of 60,000 stays valid until 61,000 ms, provided it is still
     * ready.
     */
    @Override
    public boolean isValid() {
        // A loaded ad is valid only while it has not expired and is still ready to show
        boolean valid = lastLoadTime != 0 && System.currentTimeMillis() - lastLoadTime < affInfo.cacheTime && isAdReady();
        LogHelper.d("RewardVideoAdapter: " + affInfo.network + " isValid: " + valid);
        return valid;
    }

    @Override
    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
