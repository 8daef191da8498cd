/*
 * Manages one interstitial placement. The config is found by placement name, and a request
 * strategy built from it preloads adapters; readiness checks then peek that strategy for a ready
 * adapter. load first checks the cache, then polls every five seconds until an adapter is ready or
 * the retries run out, and reports to a BeldedorInterstitialLoadCallback. show waits a random
 * delay taken from the config and then shows the current adapter. The config lookup is repeated at
 * the start of isReady, isReadyNotBoot and show. Adapter events reach the inner listener, which
 * forwards them to the app, logs tracking, and on close releases the adapter and loads the next
 * one.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.interstitial.InterstitialListener;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.InterstitialAdConfig;
import com.beldedor.ads.manager.rule.ShowLimiter;
import com.beldedor.ads.manager.rule.ShowRule;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.HashMap;

/**
 * 插屏广告。
 * 使用方法：<pre>
 * mInterstitialAdWrapper.setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener);//插屏广告状态回调
 * mInterstitialAdWrapper.load(BeldedorInterstitialLoadCallback loadCallback);//插屏广告加载
 * //插屏广告展示
 *  if(isReady()){//当isReady()为true时
 *  mInterstitialAdWrapper.show();
 *  }
 *
 * </pre>
 */
public class InterstitialAdWrapper {

    /**
     * Built in the constructor and rebuilt by every readiness check. The factory may return null,
     * which every load call guards against.
     */
    private RequestStrategy<InterstitialAdapter> mRequest;

    protected BeldedorInterstitialLoadCallback mAdsCallback;

    /**
     * Set by peeks in isReadyNotBoot and cleared in onClosed after release.
     */
    private InterstitialAdapter mInterstitialAdapter;

    private InterstitialAdConfig mConfig;

    private BeldedorInterstitialAdListener mBeldedorInterstitialAdListener;

    private Context mContext;

    /**
     * Starts as the caller's name and is overwritten with "local_default" whenever local defaults
     * are in use.
     */
    private String mPlacement;

    public InterstitialAdWrapper(Context context, String placement) {
        mContext = context;
        mPlacement = placement;

        // When no config is found, the strategy stays null until a later check finds one.
        if (initConfig()) {
            mRequest = RequestStrategyFactory.getStrategy(mConfig);
            if (mRequest != null) {
                mRequest.load(mContext);
            }
        }
    }


    /**
     * Returns false and logs _NEW_NT_FOUND_ADID when no config exists. A true result guarantees
     * mConfig is non-null, which callers rely on before reading it.
     */
    private boolean initConfig() {
        //注意，因为mPlacement是方法参数传入的，所以有可能不是以interstitial_开头
        if (AdConfigManager.useLocalDefault) {
            mConfig = AdConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_local_default");
            mPlacement = "local_default";
        } else {
            // For example, placement "home" reads the config stored under the interstitial ad type
            // followed by "_home".
            mConfig = AdConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + mPlacement);
        }
        if (mConfig == null) {

            HashMap<String, String> params = new HashMap<>();
            params.put("__ad_type", "interstitial");
            params.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();

            LogHelper.cpLogE("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * SpHelper key holding the time the remove tip activity was last started; it limits the tip to
     * once per calendar day.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * Each callback forwards to the app listener before tracking, so a tracking failure cannot
     * hide the event from the app.
     */
    private InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onClicked() {
            LogHelper.i("BeldedorInterstitialWrapper onClicked: " + mPlacement);
            if (mBeldedorInterstitialAdListener != null) {
                mBeldedorInterstitialAdListener.onClicked();
            }

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("__aff_info", mInterstitialAdapter.getAffInfo().info);
                params.put("__ad_id", mConfig.getAdId());

                TrackingHelper.build().setKey("_NEW_IL_CLICK").addParams(params).log();
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorInterstitialWrapper onClicked: " + e.getMessage());
            }
        }

        @Override
        public void onClosed() {
            LogHelper.i("BeldedorInterstitialWrapper onClosed");
            try {
                if (mBeldedorInterstitialAdListener != null) {
                    mBeldedorInterstitialAdListener.onClosed();
                }
                // The tip is shown only if the config enables it and the stored time is not today.
                // The time is written before the activity starts, so even a failed start counts
                // for the day.
                if(mContext != null && mConfig != null && mConfig.isShowRemoveTip() ){
                    long showTime = SpHelper.getLong(mContext.getApplicationContext(), KEY_SHOW_AD_REMOVE_MSG_MILLS);
                    //当日已经提示过，不再提示
                    if (!DateUtils.isToday(showTime)) {
                        SpHelper.putLong(mContext.getApplicationContext(), KEY_SHOW_AD_REMOVE_MSG_MILLS, System.currentTimeMillis());
                        Intent intent = new Intent(mContext.getApplicationContext(), BeldedorInterstitialDialogActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);
                    }
                }

                try {
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("__aff_info", mInterstitialAdapter.getAffInfo().info);
                    params.put("__ad_id", mConfig.getAdId());

                    TrackingHelper.build().setKey("_NEW_IL_CLOSE").addParams(params).log();
                } catch (Exception e) {
                    LogHelper.e(e.getMessage());
                    TrackingHelper.build().error("BeldedorInterstitialWrapper onClosed: " + e.getMessage());
                }
                // The shown adapter is released and cleared, so the next isReadyNotBoot call peeks
                // a fresh adapter instead of reusing it.
                if (mInterstitialAdapter != null) {
                    try {
                        mInterstitialAdapter.release();
                        mInterstitialAdapter = null;
                    } catch (Exception ignored) {
                    }
                }
                // Starts loading the next ad right after the close, so one is more likely to be
                // ready for the next show.
                if (mRequest != null){
                    mRequest.load(mContext);
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onDisplayed() {
            LogHelper.i("BeldedorInterstitialWrapper onDisplayed");

            if (mBeldedorInterstitialAdListener != null) {
                mBeldedorInterstitialAdListener.onDisplayed();
            }

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("__aff_info", mInterstitialAdapter.getAffInfo().info);
                params.put("__ad_id", mConfig.getAdId());

                TrackingHelper.build().setKey("_NEW_IL_SHOWOK").addParams(params).log();
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorInterstitialWrapper onDisplayed: " + e.getMessage());
            }

        }

    };

    /**
     * 释放资源。
     */
    public void destroy() {
        // The adapter is released, but the field still refers to it.
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.release();
        }
        // Stopping the poll keeps a pending load from calling back after destroy.
        stopLoadPoll();
    }

    /**
     * Stops a pending load poll, so it reports nothing more.
     */
    private void stopLoadPoll() {
        if (mHandler != null) {
            // Passing null removes every pending message on this handler. Clearing the field also
            // stops a running handleMessage from rescheduling, because it checks mHandler first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 插屏广告是否准备好，内部实现会通过peek预装载。
     */
    public boolean isReady() {
        // Applies show limits and prefers cached ads.
        return isReady(false, true);
    }

    /*
     *  skipLimit     : 是否跳过显示限制判断
     */
    public boolean isReady(boolean skipLimit, boolean preferCache) {
        try {

            if (initConfig() == false) {
                return false;
            }
            mRequest = RequestStrategyFactory.getStrategy(mConfig);

            // For the "boot" load type, this only starts a load and returns true without checking
            // any adapter; show adds extra delay for that load.
            if (mConfig.getLoadType().equals("boot")) {

                if (mRequest != null)
                    mRequest.load(mContext);

            } else {
                return isReadyNotBoot(skipLimit, preferCache);
            }

            return true;

        } catch (Exception e) {

            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BeldedorInterstitialWrapper isReady: " + e.getMessage());
            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return false");
            return false;
        }
    }

    private boolean isReadyNotBoot(boolean skipLimit, boolean preferCache) {
        try {
            if (initConfig() == false) {
                return false;
            }

            mRequest = RequestStrategyFactory.getStrategy(mConfig);

            // This first readiness test only decides whether a peek is needed.
            boolean ready = mInterstitialAdapter != null && mInterstitialAdapter.isValid() && mInterstitialAdapter.isReady();
            LogHelper.i("BeldedorInterstitialWrapper: " + mPlacement + " mInterstitialAdapter isReady: " + ready);

            ShowRule showRule = mConfig.getShowRule();
            // For example, with delayMillis 30000 and the SDK started 10 s ago, 10000 < 30000, so
            // the method returns false without peeking.
            if (showRule != null && System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp() < showRule.getDelayMillis()) {
                LogHelper.w("BeldedorInterstitialWrapper: " + mPlacement + " is not time to show, isReady return false");
                ready = false;
                LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return " + ready);
                return false;
            }

            // Only an adapter that is not ready is replaced, and the peek result overwrites it
            // even when that result is null.
            if (!ready) {
                String showOrder = null;
                if (showRule != null) {
                    showOrder = showRule.getShowOrder();
                    LogHelper.i("BeldedorInterstitialWrapper show_order配置的展示联盟：" + showOrder);
                }

                LogHelper.i("BeldedorInterstitialWrapper: " + mPlacement + " peek");
                // showOrder may be null, meaning no network order is set in the show rule.
                mInterstitialAdapter = mRequest.peek(mContext, true, showOrder, preferCache);
            }

            if (mInterstitialAdapter != null) {
                // Set on every call, so a newly peeked adapter also reports into
                // mInterstitialListener.
                mInterstitialAdapter.setEventForwardingListener(mInterstitialListener);
                LogHelper.i("BeldedorInterstitialWrapper: " + mPlacement + " peek成功， 联盟: " + mInterstitialAdapter.getType());
            } else {
                LogHelper.i("BeldedorInterstitialWrapper: " + mPlacement + " peek失败");
            }

            ready = mInterstitialAdapter != null && mInterstitialAdapter.isValid() && mInterstitialAdapter.isReady();
            // ShowLimiter is consulted only when limits are not skipped. load and show both skip
            // it, so only isReady() and isReady(false, ...) apply it.
            if (!skipLimit) {
                ready = ready && ShowLimiter.canShow(mConfig);
            }
            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return " + ready);

            return ready;
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BeldedorInterstitialWrapper isReadyNotBoot: " + e.getMessage());
            LogHelper.cpLogI("插屏广告" + mPlacement + " isReady return " + false);
            return false;
        }
    }

    /**
     * Only the most recent callback is kept. A poll that is already running reports to it, because
     * the handler reads mAdsCallback on each tick.
     */
    public void load(final BeldedorInterstitialLoadCallback loadCallback) {

        mAdsCallback = loadCallback;

        if (mAdsCallback == null) {
            LogHelper.cpLogE("BeldedorInterstitialLoadCallback， 不要传入null");
            return;
        }

        // A skip-limit check on cache; success is reported at once, and a pending poll is stopped.
        if (isReadyNotBoot(true, true)) {
            stopLoadPoll();
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed(mPlacement);
            }
            return;
        }

        // A poll already pending is not restarted, so in that case this call only swaps the
        // callback.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                // The counter lives in the handler instance, so each new poll starts again from
                // zero.
                int retryCount = 0;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Unlike the first check, polls pass preferCache false; they also skip show
                    // limits.
                    if (isReadyNotBoot(true, false) && mAdsCallback != null) {
                        mAdsCallback.onLoadSuccessed(mPlacement);
                        mHandler = null;
                    } else {
                        // Checks run at 5, 10, … 65 s. After the 13th failure, at 65 s, retryCount
                        // is 12 and onLoadFailed is called.
                        if (retryCount < 12) {
                            retryCount++;
                            // mHandler is null after stopLoadPoll or destroy, so the poll ends
                            // here without reporting anything.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(0, 5_000);
                            }
                        } else {
                            if (mAdsCallback != null) {
                                mAdsCallback.onLoadFailed(mPlacement);
                            }
                            mHandler = null;
                        }
                    }
                }
            };
            mHandler.sendEmptyMessageDelayed(0, 5_000);
        }
    }

    /**
     * Non-null only while a load poll is pending; the poll clears it when it reports.
     */
    private Handler mHandler;


    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        mBeldedorInterstitialAdListener = listener;
    }


    /**
     * 展示广告。<br/>
     * 调用该方法前一定要先调用isReady()方法，内部执行加载队列.
     */
    public void show() {

        // Returns early when there is no config; on success it also refreshes mConfig and
        // mPlacement.
        if (!initConfig()) {
            return;
        }

        LogHelper.i("BeldedorInterstitialWrapper " + "插屏广告" + mPlacement + "展示被调用");

        long bootDelay = 0;

        if (mConfig.getLoadType().equals("boot")) {

            if (mRequest != null) {
                mRequest.load(mContext);
            }

            // The extra 2800 ms gives the boot load started just above time to finish.
            bootDelay = 2800;
        }

        // For example, min 1000, max 3000 and a random value of 0.5 give 1000 + 2000 × 0.5 = 2000
        // ms, or 4800 ms when the boot delay is added.
        long delay = bootDelay + mConfig.getMinDelay() + (long) ((mConfig.getMaxDelay() - mConfig.getMinDelay()) * Math.random());

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Show limits are skipped here, so they apply only when the caller has checked
                    // isReady() first, as the class doc asks.
                    if (isReadyNotBoot(true, true) && mInterstitialAdapter != null) {

                        LogHelper.i("BeldedorInterstitialWrapper " + "插屏广告" + mPlacement + "展示, 联盟：" + mInterstitialAdapter.getAffInfo().network);
                        mInterstitialAdapter.getAffInfo().placement = mPlacement;
                        mInterstitialAdapter.show();
                        // Recording the show after it happens lets ShowLimiter count it in later
                        // isReady checks.
                        ShowLimiter.recordShow(mConfig);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("__aff_info", mInterstitialAdapter.getAffInfo().info);
                        // Here __ad_id holds the placement name, while the listener events log
                        // mConfig.getAdId().
                        params.put("__ad_id", mPlacement);
                        TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(params).log();
                    } else {

                        LogHelper.cpLogW("插屏广告" + mPlacement + "没有达到显示条件");
                    }
                } catch (Exception e) {
                    LogHelper.e(e.getMessage());
                    TrackingHelper.build().error("BeldedorInterstitialWrapper show: " + e.getMessage());
                }
            }
        }, delay);
    }

    /**
     * Starts BeldedorInterstitialDebugActivity from the given activity.
     */
    public void showInterstitialDebugActivity(Activity context) {
        context.startActivity(new Intent(context, BeldedorInterstitialDebugActivity.class));
    }
}
