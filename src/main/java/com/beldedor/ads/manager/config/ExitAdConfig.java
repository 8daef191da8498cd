/*
 * Exit placement config; it adds no keys, but its type lets getExitConfig pick it out.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * The exit ad placement.
 */
public class ExitAdConfig extends ConfigItem {

    ExitAdConfig(AdType adType, String adId, JSONObject json) {
        super(adType, adId, json);
    }
}
