package com.beldedor.ads.adapter.common;

/**
 * Ad formats. The lower-case name is joined with "_" and a placement into config keys, such as
 * "interstitial_main".
 */
public enum AdType {
    BANNER, RECTANGLE, INTERSTITIAL, REWARDVIDEO, EXIT;

    @Override
    public String toString() {
        // REWARDVIDEO gives "rewardvideo", so the key is "rewardvideo_main".
        return name().toLowerCase();
    }
}
