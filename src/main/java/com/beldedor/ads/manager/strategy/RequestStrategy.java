package com.beldedor.ads.manager.strategy;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.manager.config.ConfigItem;

import java.util.Map;

/**
 * Holds, per ad slot, the adapters that are loading and loaded, and hands them out on peek. Each
 * strategy serves one AdapterFactory and one ConfigItem.
 */
public interface RequestStrategy<T extends BaseAdAdapter> {

    public interface RequestCallback {
        public void onLoaded();
    }

    /**
     * The map is keyed by platform. It can be changed while the caller holds it.
     */
    Map<String, T> getReadyAds();

    boolean isReady();

    /**
     * 设置回调。当有ad加载完成时调用。
     * @param loadCallback
     */
    void setLoadCallback(RequestCallback loadCallback);

    /**
     * 触发一次填充加载。
     * @param context
     */
    void load(Context context);

    /**
     * @param remove 是否从已加载队列中移除
     */
    T peek(Context context, boolean remove);

    /**
     * @param remove 是否从已加载队列中移除
     * @param platform 优先peek platform为xxx的数据。
     * @param reload peek之后是否触发load。
     */
    T peek(Context context, boolean remove, String platform, boolean reload);

    /**
     * @param context
     */
    void preload(Context context);

    /**
     * 设置config。
     * @param configItem
     */
    void setConfigItem(ConfigItem configItem);

    /**
     * 设置AdapterFactory。每种type一个AdapterFactory。
     * @param factory
     */
    void setFactory(AdapterFactory<T> factory);

}
