package com.beldedor.ads.adapter;

import com.beldedor.ads.adapter.common.AffInfo;

/**
 * One network's ad for one placement, as the request strategy loads, keeps and hands it out.
 */
public interface BaseAdAdapter {

    AffInfo getAffInfo();

    void setAffInfo(AffInfo affInfo);

    /**
     * Loaded, not expired and still ready to show.
     */
    boolean isValid();

    void setPlacement(String placement);

    /**
     * The network name, as AdNetworkType.getValue() gives it.
     */
    String getType();

    /**
     * The strategy learns the load's outcome only through the callback.
     */
    void load(LoadCallback callback);

    /**
     * Called when the strategy hands a preloaded ad out.
     */
    void restoreForPreload();

    /**
     * Called when a loaded ad goes into the strategy's ready queue.
     */
    void recycleForPreload();

    /**
     * Ends the adapter; the strategy calls it when done with the ad.
     */
    void release();
}
