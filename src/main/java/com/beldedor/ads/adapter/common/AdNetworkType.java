/*
 * Gives each network the lower-case name the ad config uses in its network field; the factories
 * compare the config's text with getValue, for example "inner" for INNER.
 */
package com.beldedor.ads.adapter.common;

/**
 * Network names as the ad config writes them.
 */
public enum AdNetworkType {
    ADMOB("admob"),
    ADMOB_R("admob_r"),
    FACEBOOK("facebook"),
    FBN("fbn"),
    INNER("inner"),
    VUNGLE("vungle"),
    PLAYABLEADS("playable"),
    UNITY("unity"),
    MOBVISTA("mobvista"),
    VK("vk"),
    ADCOLONY("adcolony"),
    APPNEXT("appnext"),
    APPLOVIN("applovin"),
    CHARTBOOST("chartboost"),
    IRONSOURCE("ironsource");

    private final String value;

    AdNetworkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
