/*
 * Caches one request strategy per ad type and ad id pair, creating it on first request with the
 * adapter factory for that ad type. Every call hands the cached strategy the latest config item,
 * while the adapter factory is set only once at creation.
 */
package com.beldedor.ads.manager.strategy;

import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.manager.config.ConfigItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStrategyFactory {

    public enum StrategyType {
        Parallel;
    }

    public static Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

    /**
     * Synchronized so two callers cannot both create a strategy for the same key.
     */
    public static synchronized RequestStrategy getStrategy(ConfigItem configItem) {
        final String key = buildKey(configItem);
        if (!strategies.containsKey(key)) {
            final RequestStrategy strategy = createStrategy(configItem.getStrategyType());
            strategy.setFactory(AdapterFactory.getFactory(configItem.getAdType()));
            strategies.put(key, strategy);
        }
        final RequestStrategy strategy = strategies.get(key);
        strategy.setConfigItem(configItem);
        return strategy;
    }

    /**
     * Returns null for any type not handled by the switch.
     */
    private static RequestStrategy createStrategy(StrategyType type) {
        switch (type) {
            case Parallel:
                return new ParallelRequestStrategy();
            default:
                break;
        }
        return null;
    }

    private static String buildKey(ConfigItem configItem) {
        return configItem.getAdType() + "_" + configItem.getAdId();
    }
}
