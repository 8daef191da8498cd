package com.beldedor.ads.manager.preload;

import com.beldedor.ads.adapter.common.AdType;

/**
 * How long after SDK init a readiness check still starts a new load; one window serves every ad
 * type.
 */
public class LoadTimeConfig {

    /**
     * 30 minutes: 30 * 60 * 1000 = 1,800,000 ms, whatever the type.
     */
    private static final long DEFAULT_DURATION = 30 * 60 * 1000L;

    private static final LoadTimeConfig INSTANCE = new LoadTimeConfig();

    public static LoadTimeConfig getInstance() {
        return INSTANCE;
    }

    public long getLoadDuration(AdType type) {
        return DEFAULT_DURATION;
    }
}
