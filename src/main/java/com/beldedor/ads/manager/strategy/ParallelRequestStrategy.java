/*
 * Keeps a per-placement pool of ad adapters by requesting every configured network at once and
 * holding the results in two concurrent maps: one for requests in flight and one for loaded
 * adapters. fillUp is the shared entry point, reached from load, preload and peek; it starts a
 * request for each network that has neither an in-flight nor a valid loaded adapter. loadAdapter
 * tracks each request, moves successes into the ready map and notifies the callback, and hands
 * failures to retryLoad, which counts attempts per network. peek serves adapters, first by the
 * requested type and then in config order. configItem and adapterFactory must be set before any
 * loading call.
 */
package com.beldedor.ads.manager.strategy;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每次fillup的时候，并发发起所有affinfo的请求。
 * loading队列中的request一分钟后会被移除。
 */
public class ParallelRequestStrategy implements RequestStrategy {
    /**
     * Replaced on every RequestStrategyFactory.getStrategy call, so log keys, network order and
     * delays always follow the latest config for this placement.
     */
    private ConfigItem configItem;
    private AdapterFactory adapterFactory;
    private RequestCallback loadCallback;
    private Runnable preloadTask;
    /**
     * Retry attempts per network key; set to the attempt number just before each retry and reset
     * to 0 on success, but never cleared by fillUp.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    private Map<String, BaseAdAdapter> readyAds = new ConcurrentHashMap<>();
    /**
     * Network key to adapter whose load has started; an entry leaves on success, on error, or one
     * minute after fillUp started it.
     */
    private Map<String, BaseAdAdapter> loadingAds = new ConcurrentHashMap<>();

    /**
     * Drops adapters that report invalid before returning the live map itself, so callers see and
     * can change the strategy's own state.
     */
    @Override
    public Map<String, BaseAdAdapter> getReadyAds() {
        Iterator<String> iterator = readyAds.keySet().iterator();
        while (iterator.hasNext()) {
            String platform = iterator.next();
            if (readyAds.get(platform).isValid() == false) {
                readyAds.remove(platform);
            }
        }
        return readyAds;
    }

    /**
     * Reports ready unconditionally, whether or not any adapter has loaded.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Loading is deferred through Helper.runOnMainThread rather than run on the caller's thread.
     */
    @Override
    public void load(final Context context) {
        LogHelper.i("ParallelRequestStrategy load is called: " + configItem.getAdId());
        // 轮询填充
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fillUp(context);
            }
        });
    }

    /**
     * Shorthand that prefers no network and always triggers a refill afterwards.
     */
    @Override
    public BaseAdAdapter peek(Context context, boolean remove) {
        return peek(context, remove, null, true);
    }

    /**
     * Returns null when nothing valid is loaded or when an exception occurs; reload still
     * schedules a fillUp in both cases.
     */
    @Override
    public BaseAdAdapter peek(final Context context, boolean remove, String platform, boolean reload) {
        LogHelper.i("ParallelRequestStrategy peek remove: " + remove + " platform: " + platform);
        BaseAdAdapter result = null;
        try {
            // 第一遍查找，找指定platform。找到就直接返回
            if (null != readyAds && !readyAds.isEmpty() && null != platform) {
                // The first pass matches on adapter.getType() rather than on the map key; an
                // invalid match is removed and ends this pass, leaving the second pass to choose.
                BaseAdAdapter adapter;
                for (String key : readyAds.keySet()) {
                    adapter = readyAds.get(key);
                    if (null == adapter || false == adapter.getType().equals(platform)) {
                        continue;
                    }
                    if (!adapter.isValid()) {
                        adapter = null;
                        readyAds.remove(key);
                        break;
                    }
                    adapter.restoreForPreload();
                    result = adapter;
                    if (remove) {
                        readyAds.remove(key);
                    }
                    break;
                }
            }

            // 第二遍查找，按config中配置的顺序查看广告结果。找到就直接返回
            if (null == result && null != readyAds && !readyAds.isEmpty()) {
                // Walks networks in config order, so with order [A, B] and both loaded, A is
                // returned; invalid entries met on the way are removed.
                ArrayList<AffInfo> affInfos = configItem.getAffInfos();
                if (null != affInfos  && !affInfos.isEmpty()) {
                    for (AffInfo affInfo : affInfos) {
                        String key = affInfo.network;
                        BaseAdAdapter adapter = readyAds.get(key);
                        if (null == adapter) {
                            continue;
                        }
                        if (!adapter.isValid()) {
                            readyAds.remove(key);
                            continue;
                        }
                        adapter.restoreForPreload();
                        result = adapter;
                        if (remove) {
                            readyAds.remove(key);
                        }
                        break;
                    }
                }
            }

            // The refill is scheduled after the result is chosen, so a removed adapter's network
            // is no longer in readyAds and fillUp requests it again.
            if (reload) {
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 轮询填充
                        fillUp(context);
                    }
                });
            }
            return result;
        } catch (Exception e) {
            // Errors are logged and reported to tracking, then the same refill as the normal path
            // is scheduled.
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy peek: " + e.getMessage());
            if (reload) {
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 轮询填充
                        fillUp(context);
                    }
                });
            }
        }
        return null;
    }

    @Override
    public void preload(final Context context) {
        LogHelper.i("ParallelRequestStrategy preload is called: " + configItem.getAdId());

        // SDK初始化至今经过的时间
        long elapsedSinceInit = System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp();
        // 最终的preloadDelay = max(配置的延迟 - 已经过的时间, 0) + configItem的延迟
        long preloadDelay = Math.max(AdConfigManager.getInstance().getInitDelay(configItem.getAdType()) - elapsedSinceInit, 0L) + configItem.getPreloadDelay();
        // Example: with an init delay of 5000 ms, 2000 ms since SDK init and a preload delay of
        // 1000 ms, the delay is max(3000, 0) + 1000 = 4000; at 8000 ms since init it is just 1000.
        LogHelper.i(configItem.getAdId() + ": 根据延迟配置，" + preloadDelay + "ms后开始预加载");

        // The pending task is cancelled first so repeated preload calls leave at most one
        // scheduled run.
        Helper.removeOnMainThread(preloadTask);
        // context是activity时，新建task取代原来的
        if (null == preloadTask || context instanceof Activity) {
            // The runnable captures context; a non-Activity context reuses the earlier task, so
            // that task keeps the context it was created with.
            preloadTask = new Runnable() {
                @Override
                public void run() {
                    // 轮询填充
                    fillUp(context);
                }
            };
        }
        Helper.runOnMainThread(preloadTask, preloadDelay);
    }

    @Override
    public void setConfigItem(ConfigItem configItem) {
        this.configItem = configItem;
    }

    @Override
    public void setFactory(AdapterFactory factory) {
        this.adapterFactory = factory;
    }

    /**
     * Fires at once when any adapter is already stored; entries are counted without checking
     * validity.
     */
    @Override
    public void setLoadCallback(RequestCallback loadCallback) {
        this.loadCallback = loadCallback;

        // 如果已有加载好的广告，直接回调
        if (readyAds.size() > 0) {
            loadCallback.onLoaded();
        }
    }

    /**
     * Runs each network through three states: skipped while a load is in flight, skipped while a
     * valid adapter is ready, otherwise a new adapter is created and loaded.
     */
    private void fillUp(final Context context) {
        if (false == Util.isNetworkAvailable(context)) {
            LogHelper.i(configItem.getAdId() + ": fillup when network not available, return");
            return;
        }
        try {
            LogHelper.i(configItem.getAdId() + ": fillup is called");

            // The network type comes from the SDK context, not from the context passed in, while
            // availability above is checked on the passed context.
            String netType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
            LogHelper.i(configItem.getAdId() + ": only_wifi：" + configItem.isOnlyWifi() + "，netType: " + netType);
            // An only-wifi placement stops here on any other network type, before any tracking
            // event.
            if (configItem.isOnlyWifi() && false == netType.equals("wifi")) {
                LogHelper.i(configItem.getAdId() + ": not wifi, return");
                return;
            }

            {
                HashMap<String, String> params = new HashMap<>();
                params.put("__aff_info", "{FORCP}");
                params.put("__ad_id", configItem.getAdId());
                TrackingHelper.build()
                        .setKey(getLogKey("LOAD"))
                        .addParams(params)
                        .log();
            }

            // 遍历一遍列表，加载广告，加载的适配器要存着
            ArrayList<AffInfo> affInfos = configItem.getAffInfos();
            // An empty or missing network list still records the LOAD event above but starts
            // nothing.
            if (null == affInfos || affInfos.isEmpty()) {
                return;
            }
            LogHelper.i(configItem.getAdId() + ": 开始请求联盟广告，联盟数: " + affInfos.size());
            for (AffInfo config : affInfos) {
                LogHelper.i(configItem.getAdId() + ": AffInfo json: " + config);
                final String platform = config.network;
                // 正在加载队列中：已加载成功的移入ready队列，否则跳过
                if (loadingAds.containsKey(platform)) {
                    // An in-flight adapter that is already valid is promoted to ready with a
                    // callback, then falls through to the ready check below, which skips it.
                    BaseAdAdapter adapter = loadingAds.get(platform);
                    if (null != adapter && adapter.isValid()) {
                        readyAds.put(platform, adapter);
                        if (null != loadCallback) {
                            loadCallback.onLoaded();
                        }
                        loadingAds.remove(platform);
                    } else {
                        LogHelper.i(configItem.getAdId() + ": " + platform + ": 此联盟在loading队列中，下一条");
                        continue;
                    }
                }

                // 下标对应的platform，已有ready状态的广告，不需要再次加载
                if (readyAds.containsKey(platform)) {
                    // An invalid ready adapter is not removed here; the new load below overwrites
                    // it once it succeeds.
                    final BaseAdAdapter adapter = readyAds.get(platform);
                    if (null != adapter && adapter.isValid()) {
                        LogHelper.i(configItem.getAdId() + ": " + platform + ": 此联盟在loaded队列中，下一条");
                        continue;
                    }
                }

                // A fresh adapter is made on each request; a null from the factory skips only this
                // network.
                final BaseAdAdapter adapter = adapterFactory.createAdapter(context, config.network);
                if (null == adapter) {
                    LogHelper.w("AdapterFactory return null with: " + config.network, null);
                    // 适配器都没有就跳过，防止空指针
                    continue;
                }
                // Placement and network info must be set before loadAdapter, which reads
                // getAffInfo().info for tracking.
                adapter.setPlacement(configItem.getAdId());
                adapter.setAffInfo(config);

                // 加载
                loadAdapter(context, platform, adapter);
                // 一分钟后从loading队列移除
                scheduleLoadingRemoval(platform);
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: " + e.getMessage());
        }
    }

    /**
     * Stops silently without network; no retry is scheduled in that case.
     */
    private void loadAdapter(final Context context, final String platform, final BaseAdAdapter adapter) {

        if (false == Util.isNetworkAvailable(context)) {
            return;
        }

        try {
            // The attempt number is captured once as a string so the callbacks report the count
            // this load started with, even if retryCounts changes meanwhile.
            final String count = "" + (retryCounts.get(platform) == null ? 0 : retryCounts.get(platform));

            // 加载前
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("__aff_info", adapter.getAffInfo().info);
                params.put("__ad_id", configItem.getAdId());
                params.put("__count", count);
                TrackingHelper.build()
                        .setKey(getLogKey("LOAD"))
                        .addParams(params)
                        .log();
            }

            // 在adapter.load之前先加入队列
            loadingAds.put(platform, adapter);
            // Because the entry is put into loadingAds before adapter.load, a callback that fires
            // at once still finds and removes it instead of leaving a stale in-flight entry.
            LogHelper.i(configItem.getAdId() + ": " + platform + ": load开始");
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded() {
                    try {
                        LogHelper.i(configItem.getAdId() + ": LoadCallback: " + platform + " onLoaded，加载成功");
                        // Success resets the count, so a later failure starts from 0 retries and
                        // is tracked as a first failure again.
                        retryCounts.put(platform, 0);

                        {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("__aff_info", adapter.getAffInfo().info);
                            params.put("__ad_id", configItem.getAdId());
                            params.put("__count", count);
                            TrackingHelper.build()
                                    .setKey(getLogKey("LOADOK"))
                                    .addParams(params)
                                    .log();
                        }

                        // 加载中删除
                        loadingAds.remove(platform);
                        // 恢复adapter被预加载状态
                        adapter.recycleForPreload();
                        // 结果放入已加载
                        readyAds.put(platform, adapter);
                        // loadCallback回调，通知有广告加载完成
                        if (null != loadCallback) {
                            loadCallback.onLoaded();
                        }
                    } catch (Exception e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode) {
                    try {
                        LogHelper.i(configItem.getAdId() + ": LoadCallback: " + platform + " onError，加载失败");

                        // Clearing the in-flight entry lets the next fillUp request this network
                        // again even while a retry is pending.
                        loadingAds.remove(platform);
                        // Only attempt 0 logs LOADNOK; once retries run out the count stays at the
                        // maximum, so later failures from fillUp are not logged.
                        if (Integer.parseInt(count) == 0) {
                            // 第一次失败才记录
                            HashMap<String, String> params = new HashMap<>();
                            params.put("__aff_info", adapter.getAffInfo().info);
                            params.put("__ad_id", configItem.getAdId());
                            params.put("__count", count);
                            TrackingHelper.build()
                                    .setKey(getLogKey("LOADNOK"))
                                    .addParams(params)
                                    .log();
                        }

                        // The same adapter instance is reused for the retry.
                        retryLoad(context, platform, adapter);
                    } catch (Exception e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy loadAd: " + e.getMessage());
        }
    }

    /**
     * Example: with a maximum of 3 and no earlier failures, retryTimes 0 uses getRetryInterval(0)
     * and stores 1; after the third retry fails the count is 3, 3 < 3 fails, and only fillUp
     * requests it again.
     */
    private void retryLoad(final Context context, final String platform, final BaseAdAdapter adapter) {

        int maxRetry = AdConfigManager.getInstance().getMaxRetryCount();
        int retryTimes = retryCounts.get(platform) == null ? 0 : retryCounts.get(platform);
        // 超过最大重试次数就不重试了，靠轮询来
        if (retryTimes < maxRetry) {
            long retryInterval = AdConfigManager.getInstance().getRetryInterval(retryTimes);
            LogHelper.i(configItem.getAdId() + ": " + platform + ": " + retryInterval + "ms后重试");

            // The incremented attempt is stored only when the delayed task runs, so a task that
            // finds no network leaves the count unchanged.
            final int retryTime = ++retryTimes;
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (false == Util.isNetworkAvailable(context)) {
                        return;
                    }

                    retryCounts.put(platform, retryTime);
                    LogHelper.i(configItem.getAdId() + ": " + platform + ": 重试开始");
                    loadAdapter(context, platform, adapter);
                }
            }, retryInterval);
        }
    }

    /**
     * The removal goes by key alone, so it clears whatever in-flight entry holds that key one
     * minute later; it runs through Helper.runOnWorkThread, off the main-thread path the loads
     * use.
     */
    private void scheduleLoadingRemoval(final String key) {
        // 1分钟后，把这个已开始的请求删除
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                loadingAds.remove(key);
            }
        }, 1 * 60 * 1000);
    }

    /**
     * Builds the tracking key from an ad-type prefix plus the event, for example LOADOK for an
     * interstitial gives _NEW_IL_LOADOK.
     */
    private String getLogKey(String event) {
        try {
            if (configItem.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + event;
            } else if (configItem.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + event;
            } else if (configItem.getAdType() == AdType.EXIT) {
                return "_NEW_ETA_" + event;
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy getLogKey: " + e.getMessage());
        }
        // Other ad types, and failures above, fall through to an empty key.
        return "";
    }

}
