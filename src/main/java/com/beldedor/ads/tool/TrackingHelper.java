/*
 * Builds one analytics event in a chain: build, then setKey and addParams, then log or error to
 * send it through the analytics channel.
 */
package com.beldedor.ads.tool;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.channel.BeldedorAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracking event of the ads SDK, sent to the analytics channel as a map event.
 */
public class TrackingHelper {

    static final String ERROR_KEY = "_NEW_ERROR";

    private String key;
    private final Map<String, String> params = new HashMap<>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void log() {
        // If the SDK has no context yet, the event is dropped without notice.
        if (BeldedorAdsSdk.getContext() != null) {
            BeldedorAnalysis.log(BeldedorAdsSdk.getContext(), key, params);
        }
    }

    public void error(String msg) {
        // The message goes into the same params map under "__msg". It replaces any earlier param
        // of that name and is sent along with the others.
        params.put("__msg", String.valueOf(msg));
        setKey(ERROR_KEY).log();
    }
}
