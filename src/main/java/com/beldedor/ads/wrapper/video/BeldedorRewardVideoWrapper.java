/*
 * Wraps one rewarded video slot for a host Activity: it picks an ad configuration, asks a request
 * strategy to load and peek a network adapter, shows that adapter and turns its callbacks into
 * reward and tracking events. isReady() is the hub; it refreshes mConfig, mPlacement, mRequest and
 * mRewardVideoAdapter, and load() and show() both call it, so their outcome depends on that shared
 * state. load() reports success at once or polls on the main thread every five seconds until an ad
 * is ready or the retries run out. show() either grants the reward without a video when the config
 * disables ads, or plays the peeked adapter, whose listener measures watch time to decide the
 * reward.
 */
package com.beldedor.ads.wrapper.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.video.RewardVideoListener;
import com.beldedor.ads.adapter.video.network.RewardVideoAdapter;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.rule.ShowLimiter;
import com.beldedor.ads.manager.rule.ShowRule;
import com.beldedor.ads.manager.preload.LoadTimeConfig;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.HashMap;

/**
 * acct:  rewarded_video, local_default
 * tag:  video
 */
 public class BeldedorRewardVideoWrapper {

    /**
     * Reassigned on every isReady() call, so it reflects whichever key was looked up last; show()
     * returns early while it is still null.
     */
    private AdConfig mConfig;
    /**
     * Rebuilt from mConfig in isReady(); the listener uses it to start the next load as soon as a
     * video closes.
     */
    private RequestStrategy<RewardVideoAdapter> mRequest;
    private Activity mContext;
    /**
     * Receives display, click, reward, no-reward and close events; every use is null-checked, so a
     * wrapper without a listener still tracks events.
     */
    private BeldedorRewardVideoAdListener mAdListener;
    /**
     * The adapter last returned by peek in isReady(); show() plays this instance and destroy()
     * releases it.
     */
    private RewardVideoAdapter mRewardVideoAdapter;
    protected BeldedorRewardVideoLoadCallback mAdsCallback;
    /**
     * Non-null only while a load poll is running; load() uses that to avoid starting a second
     * poll.
     */
    private Handler mHandler;
    /**
     * Taken from the adapter when show() plays it, so later listener events are tracked against
     * the ad that was actually shown.
     */
    private AffInfo mTempAffInfo;
    /**
     * Set by isReady() to the key suffix it looked up, and sent as __ad_id with every tracking
     * event.
     */
    private String mPlacement;
    /**
     * Placement passed to show(), sent as __cp_ad_id and copied into the adapter's AffInfo.
     */
    private String mCpPlacement;

    /**
     * Shared by every adapter peeked in isReady(); all of its events are tracked with the current
     * mTempAffInfo, mPlacement and mCpPlacement.
     */
    private RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        // Zero means no open is pending; the close handler treats that as zero seconds watched.
        private long openedAtMillis = 0;
        @Override
        public void onRewardedVideoAdOpened() {
            LogHelper.i("BeldedorRewardVideoWrapper onRewardedVideoAdOpened");
            // Start of the watch-time measurement read when the video closes.
            openedAtMillis = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onVideoAdDisplayed();
            }
            try {
                // Without aff info from show() no show event is tracked, but the listener is still
                // told about the display.
                if (mTempAffInfo != null) {
                    HashMap<String, String> keyValue = new HashMap<>();
                    keyValue.put("__aff_info", mTempAffInfo.info);
                    keyValue.put("__ad_id", mPlacement);
                    keyValue.put("__cp_ad_id", mCpPlacement);
                    TrackingHelper.build()
                            .setKey("_NEW_RDA_SHOWOK")
                            .addParams(keyValue)
                            .log();
                }
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorRewardVideoWrapper onRewardedVideoAdOpened: " + e.getMessage());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogHelper.i("BeldedorRewardVideoWrapper onRewardedVideoAdClosed");
            if (mRequest != null) {
                // Requests the next ad right away so another one may be ready for the following
                // show.
                mRequest.load(mContext);
            }
            // The reward decision and close callbacks run on the main thread, after the reload
            // request has been issued.
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long watchTime = 0;
                        if (openedAtMillis > 0) {
                            // Milliseconds are scaled to seconds and truncated by the cast: 29,950
                            // ms gives 29.95, stored as 29, which fails a minimum of 30. A close
                            // with no recorded open leaves 0, so a reward is then given only if
                            // the minimum is 0 or less.
                            watchTime = (long) ((System.currentTimeMillis() - openedAtMillis) * 0.001);
                            openedAtMillis = 0; // 每次看完之后清零
                        }
                        LogHelper.i("BeldedorRewardVideoWrapper 观看时间：" + watchTime + ", 发奖励的最小观看时间：" + mConfig.getMinWatchTime());
                        // The reward or no-reward callback always comes before onVideoAdClosed(),
                        // so the listener knows the outcome when it sees the close.
                        if (watchTime >= mConfig.getMinWatchTime()) {
                            LogHelper.i("BeldedorRewardVideoWrapper 观看时间达到要求，发奖励");
                            if (mAdListener != null) {
                                mAdListener.onVideoAdReward();
                            }
                            if (mTempAffInfo != null) {
                                HashMap<String, String> keyValue = new HashMap<>();
                                keyValue.put("__aff_info", mTempAffInfo.info);
                                keyValue.put("__ad_id", mPlacement);
                                keyValue.put("__cp_ad_id", mCpPlacement);
                                TrackingHelper.build()
                                        .setKey("_NEW_RDA_REWARDOK")
                                        .addParams(keyValue)
                                        .log();
                            }
                        } else {
                            LogHelper.i("BeldedorRewardVideoWrapper 观看时间没有达到要求，不发奖励");
                            if (mAdListener != null) {
                                mAdListener.onVideoAdDontReward("Video watched time too short");
                            }
                            if (mTempAffInfo != null) {
                                HashMap<String, String> keyValue = new HashMap<>();
                                keyValue.put("__aff_info", mTempAffInfo.info);
                                keyValue.put("__ad_id", mPlacement);
                                keyValue.put("__cp_ad_id", mCpPlacement);
                                TrackingHelper.build()
                                        .setKey("_NEW_RDA_REWARDNOK")
                                        .addParams(keyValue)
                                        .log();
                            }
                        }
                        // The close callback and close event are sent whether or not the reward
                        // was given.
                        if (mAdListener != null) {
                            mAdListener.onVideoAdClosed();
                        }
                        if (mTempAffInfo != null) {
                            HashMap<String, String> keyValue = new HashMap<>();
                            keyValue.put("__aff_info", mTempAffInfo.info);
                            keyValue.put("__ad_id", mPlacement);
                            keyValue.put("__cp_ad_id", mCpPlacement);
                            TrackingHelper.build()
                                    .setKey("_NEW_RDA_CLOSE")
                                    .addParams(keyValue)
                                    .log();
                        }
                    } catch (Exception e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("BeldedorRewardVideoWrapper onRewardedVideoAdClosed: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoAdClick() {
            LogHelper.i("BeldedorRewardVideoWrapper onRewardedVideoAdClick");
            // The listener is told before the click is tracked, and a tracking failure is caught
            // so it cannot affect the callback.
            if (mAdListener != null) {
                mAdListener.onVideoAdClicked();
            }

            try {
                if (mTempAffInfo != null) {
                    HashMap<String, String> keyValue = new HashMap<>();
                    keyValue.put("__aff_info", mTempAffInfo.info);
                    keyValue.put("__ad_id", mPlacement);
                    keyValue.put("__cp_ad_id", mCpPlacement);
                    TrackingHelper.build()
                            .setKey("_NEW_RDA_CLICK")
                            .addParams(keyValue)
                            .log();
                }
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorRewardVideoWrapper onRewardedVideoAdClick: " + e.getMessage());
            }
        }
    };

    // 这个 context 不能是 ApplicationContext
    protected BeldedorRewardVideoWrapper(Activity context) {
        // The same Activity is passed to every load and peek, and to the reload started when a
        // video closes.
        mContext = context;
        try {
            // Always uses the rewarded_video key, even when isReady() would choose local_default,
            // so the first load starts from that configuration.
            mConfig = AdConfigManager.getInstance().getConfig(AdType.REWARDVIDEO + "_" + "rewarded_video");
            if (mConfig != null) {
                mRequest = RequestStrategyFactory.getStrategy(mConfig);
            }
            if (mRequest != null) {
                mRequest.load(mContext);
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BeldedorRewardVideoWrapper construct: " + e.getMessage());
        }
    }

    public void destroy() {
        // Releases only the adapter peeked most recently; the field keeps its reference
        // afterwards.
        if (mRewardVideoAdapter != null) {
            mRewardVideoAdapter.release();
        }
        stopLoadPoll();
    }

    /**
     * Stops a pending load poll, so it reports nothing more.
     */
    private void stopLoadPoll() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Default check used before showing: the frequency limit is applied and a still-valid cached
     * ad counts as ready.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     *
     * @param ignoreControl 是否忽略用户频次限制控制
     * @param allowCache    如果判断缓存的是否还有效，来决定调用的时候是否有缓存都返回 true
     */
    public boolean isReady(boolean ignoreControl, boolean allowCache) {
        boolean result = false;
        try {
            // The global flag decides which configuration key is used; the chosen suffix also
            // becomes mPlacement for tracking.
            if (AdConfigManager.useLocalDefault) {
                mConfig = AdConfigManager.getInstance().getConfig(AdType.REWARDVIDEO + "_" + "local_default");
                mPlacement = "local_default";
            } else {
                mConfig = AdConfigManager.getInstance().getConfig(AdType.REWARDVIDEO + "_" + "rewarded_video");
                mPlacement = "rewarded_video";
            }
            // With no configuration the method returns false after tracking the missing key, and
            // mRequest and the adapter are left unchanged.
            if (mConfig == null) {
                // no config found for given ad type
                HashMap<String, String> keyValue = new HashMap<>();
                keyValue.put("__ad_type", "rewarded_video");
                keyValue.put("__ad_id", mPlacement);
                TrackingHelper.build()
                        .setKey("_NEW_NT_FOUND_ADID")
                        .addParams(keyValue)
                        .log();
                LogHelper.cpLogE("视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                return false;
            }
            // When ads are disabled by config it reports ready with no adapter at all, because
            // show() then grants the reward without playing anything.
            if (!mConfig.isShowAd()) {
                LogHelper.i("BeldedorRewardVideoWrapper: show_ad is false, isReady return true");
                LogHelper.cpLogI("视频广告 isReady return true");
                return true;
            } else {
                LogHelper.i("BeldedorRewardVideoWrapper: show_ad is true");
                mRequest = RequestStrategyFactory.getStrategy(mConfig);
                // Loading is requested only while the time since SDK init is within the configured
                // load duration for rewarded video; after that, isReady() only peeks what the
                // strategy already holds.
                if ((System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp()) < LoadTimeConfig.getInstance().getLoadDuration(AdType.REWARDVIDEO)) {
                    mRequest.load(mContext);
                }
                ShowRule showRule = mConfig.getShowRule();
                // During the first getDelayMillis() milliseconds after SDK init, nothing is
                // reported as ready, whatever is cached.
                if (showRule != null && (System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp() < showRule.getDelayMillis())) {
                    LogHelper.w("BeldedorRewardVideoWrapper is not time to show, isReady return false");
                    LogHelper.cpLogI("视频广告 isReady return false");
                    return false;
                }
                // Null when there is no show rule, leaving the network order to the strategy's
                // peek.
                String show_order = null;
                if (showRule != null){
                    show_order = showRule.getShowOrder();
                    LogHelper.i("BeldedorRewardVideoWrapper show_order配置的展示联盟：" + show_order);
                }
                LogHelper.i("BeldedorRewardVideoWrapper peek");
                // The peeked adapter replaces the previous one even when peek returns null, and
                // gets this wrapper's listener so its events are tracked here.
                mRewardVideoAdapter = mRequest.peek(mContext, false, show_order, allowCache);
                if (mRewardVideoAdapter != null) {
                    LogHelper.i("BeldedorRewardVideoWrapper peek成功， 联盟: " + mRewardVideoAdapter.getType());
                    mRewardVideoAdapter.setRewardVideoListener(mRewardVideoListener);
                } else {
                    LogHelper.i("BeldedorRewardVideoWrapper peek失败");
                }

                // Ready needs all three: an adapter, a valid one, and one whose ad is loaded.
                result = mRewardVideoAdapter != null && mRewardVideoAdapter.isValid() && mRewardVideoAdapter.isAdReady();
                if (!ignoreControl) {
                    // Skipped when ignoreControl is true, which is how load() and show() call it,
                    // so only callers using the no-argument form are held to the frequency limit.
                    result = result && ShowLimiter.canShow(mConfig);
                }
                LogHelper.cpLogI("视频广告 isReady return " + result);
            }
        } catch (Exception e) {
            // Any exception makes the check report not ready instead of propagating.
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BeldedorRewardVideoWrapper isReady: " + e.getMessage());
            LogHelper.cpLogI("视频广告 isReady return false");
            return false;
        }

        return result;
    }

    public void load(final BeldedorRewardVideoLoadCallback callback) {
        // The poll reads this field on each tick, so a later load() call replaces the callback
        // that an already running poll will notify.
        mAdsCallback = callback;
        if (mAdsCallback == null) {
            LogHelper.cpLogE("请传入正确的AvidlyRewardVideoLoadCallback， 不要传入null");
            return;
        }
        // Passing allowCache = true lets an existing cached ad satisfy the load immediately. The
        // retries that follow pass false instead. A pending retry loop is stopped, so success is
        // reported once.
        if (isReady(true, true)) {
            stopLoadPoll();
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed();
            }
            return;
        }

        // A second load() while a poll is pending starts nothing new; the running poll keeps its
        // retry count.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {

                // Counts re-posts: the first check runs 5 s after load(), twelve more follow at 5
                // s intervals, and the thirteenth check, about 65 s after load(), reports failure.
                int retryCount = 0;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Retries pass allowCache false, so only an ad that is ready without relying
                    // on the cache ends the poll early.
                    if (isReady(true, false) && mAdsCallback != null) {
                        mAdsCallback.onLoadSuccessed();
                        // Clearing the field lets the next load() start a fresh poll with its
                        // retry count back at zero.
                        mHandler = null;
                    } else {
                        if(retryCount < 12) {
                            retryCount += 1;
                            // If stopLoadPoll() ran meanwhile the field is null, so the poll ends
                            // without posting or reporting anything.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                            }
                        } else {
                            if (mAdsCallback != null) {
                                mAdsCallback.onLoadFailed();
                            }
                            mHandler = null;
                        }
                    }
                }
            };

            mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        }
    }

    public void setBeldedorVideoAdListener(BeldedorRewardVideoAdListener listener) {
        mAdListener = listener;
    }

    public void show(final String placement) {
        // Config is set by the constructor or by isReady(); without it nothing is shown and no
        // callback is sent.
        if (mConfig == null) {
            return;
        }
        // An empty placement ends the call before anything is shown, and no listener callback is
        // made.
        if (TextUtils.isEmpty(placement)) {
            LogHelper.cpLogW("请传入有效的广告位信息，用来以后统计用户行为");
            return;
        }
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mCpPlacement = placement;
                    // With ads disabled, the skip is tracked with empty aff info, and the listener
                    // gets the reward and then the close, without any video.
                    if (!mConfig.isShowAd()) {
                        LogHelper.cpLogI("根据配置，不播放视频直接向用户发奖励");
                        HashMap<String, String> keyValue = new HashMap<>();
                        keyValue.put("__aff_info", "");
                        keyValue.put("__ad_id",  mPlacement);
                        keyValue.put("__cp_ad_id", mCpPlacement);
                        TrackingHelper.build()
                                .setKey("_NEW_RDA_SHOW_SKIP")
                                .addParams(keyValue)
                                .log();
                        if (mAdListener != null) {
                            mAdListener.onVideoAdReward();
                            mAdListener.onVideoAdClosed();
                        }
                        return;
                    }
                    // This re-runs isReady(), which may peek a different adapter into
                    // mRewardVideoAdapter before it is played; the frequency limit is not checked
                    // here.
                    if (mRewardVideoAdapter != null && isReady(true, true)) {
                        mTempAffInfo = mRewardVideoAdapter.getAffInfo();
                        // Tags the adapter's AffInfo with the host placement before the ad starts.
                        mRewardVideoAdapter.getAffInfo().cpPlacement = mCpPlacement;
                        mRewardVideoAdapter.showAd();
                        // The show is counted against the frequency limit right after the
                        // adapter's showAd() call.
                        ShowLimiter.recordShow(mConfig);
                        if (mTempAffInfo != null) {
                            LogHelper.i("视频广告展示,联盟：" + mTempAffInfo.network);
                            HashMap<String, String> keyValue = new HashMap<>();
                            keyValue.put("__aff_info", mTempAffInfo.info);
                            keyValue.put("__ad_id",  mPlacement);
                            keyValue.put("__cp_ad_id", mCpPlacement);
                            TrackingHelper.build()
                                    .setKey("_NEW_RDA_SHOW")
                                    .addParams(keyValue)
                                    .log();
                        }
                    } else {
                        // Nothing is shown and the listener is not notified when no ad is ready.
                        LogHelper.cpLogW("视频广告没有达到显示条件");
                    }
                } catch (Exception e) {
                    LogHelper.e(e.getMessage());
                    TrackingHelper.build().error("BeldedorRewardVideoWrapper show: " + e.getMessage());
                }
            }
        });
    }

    public void showVideoDebugActivity(Activity ctx) {
        // Opens the debug screen from the given Activity, which may differ from the one held by
        // the wrapper.
        ctx.startActivity(new Intent(ctx, BeldedorRewardVideoDebugActivity.class));
    }
}
