/*
 * Reports whether a rewarded video load succeeded or failed.
 */
package com.beldedor.ads.wrapper.video;

/**
 * Result of BeldedorRewardVideoWrapper.load.
 */
public interface BeldedorRewardVideoLoadCallback {

    void onLoadSuccessed();

    void onLoadFailed();
}
