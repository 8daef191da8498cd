package com.beldedor.ads.adapter.common;

import org.json.JSONObject;

/**
 * One house ad of the ad config's "innerAds" list. Each field is read from the key of the same
 * name.
 */
public class AdInfo {

    public String adId;
    public String title;
    public String description;
    public String iconUrl;
    /** Landscape and portrait images of the single exit ad. */
    public String imgUrlH;
    public String imgUrlV;
    /** Opened on a click, e.g. the store page. */
    public String targetUrl;
    /** Requested on a click. */
    public String clickTracking;
    public String packageName;
    public int weight;

    public AdInfo(JSONObject json) {
        // optString gives "" for a missing key, never null. A missing weight gives 0.
        adId = json.optString("adId");
        title = json.optString("title");
        description = json.optString("description");
        iconUrl = json.optString("iconUrl");
        imgUrlH = json.optString("imgUrlH");
        imgUrlV = json.optString("imgUrlV");
        targetUrl = json.optString("targetUrl");
        clickTracking = json.optString("clickTracking");
        packageName = json.optString("packageName");
        weight = json.optInt("weight");
    }

    @Override
    public String toString() {
        // Shows the id and title only, unlike AffInfo, which shows its whole JSON.
        return adId + " " + title;
    }
}
