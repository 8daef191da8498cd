package com.beldedor.ads.adapter.common;

import org.json.JSONObject;

/**
 * One network entry of a placement in the ad config. Each field is read from the key of the same
 * name; info keeps the entry's JSON for tracking.
 */
public class AffInfo {

    /** One hour, for entries that give no cacheTime. */
    static final long DEFAULT_CACHE_TIME = 60 * 60 * 1000L;

    public String network;
    public String info;
    /** How long a loaded ad stays valid, in ms. */
    public long cacheTime;
    public String appId;
    public String appKey;
    public String appSignature;
    /** The network's placement, unit or zone id. */
    public String placementId;
    /** Further placement ids, comma separated, that the network must know at init. */
    public String extraPlacementIds;
    public String showId;
    public String cpAppId;
    /** "list" or "single" for house exit ads. */
    public String type;
    public boolean showMore;
    public String fbnOption;
    /** Set by the wrappers before a show. */
    public String placement;
    public String cpPlacement;

    public AffInfo(JSONObject json) {
        network = json.optString("network");
        // The whole entry as text, including keys that are not read into fields.
        info = json.toString();
        // A missing or non-numeric cacheTime gives 3,600,000 ms.
        cacheTime = json.optLong("cacheTime", DEFAULT_CACHE_TIME);
        appId = json.optString("appId");
        appKey = json.optString("appKey");
        appSignature = json.optString("appSignature");
        placementId = json.optString("placementId");
        extraPlacementIds = json.optString("extraPlacementIds");
        showId = json.optString("showId");
        cpAppId = json.optString("cpAppId");
        type = json.optString("type");
        // False when the key is missing.
        showMore = json.optBoolean("showMore");
        fbnOption = json.optString("fbnOption");
    }

    @Override
    public String toString() {
        return info;
    }
}
