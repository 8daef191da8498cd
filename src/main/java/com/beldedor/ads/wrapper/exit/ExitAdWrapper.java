/*
 * Wraps one exit ad placement. isReady looks up the exit config, builds a request strategy from it
 * and, when the held adapter is not both valid and loaded, peeks the strategy for a new one.
 * Adapter events arrive in the inner ExitListener, which forwards them to the app's
 * BeldedorExitAdListener and then logs tracking events with the adapter's aff info and the
 * config's ad id. show depends on state that isReady leaves behind: it does nothing until a config
 * has been found, and on the main thread it shows only if an adapter is already held and a fresh
 * isReady check passes.
 */
package com.beldedor.ads.wrapper.exit;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.exit.ExitListener;
import com.beldedor.ads.adapter.exit.network.ExitAdapter;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ExitAdConfig;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.HashMap;

/**
 * 退出广告。
 */
public class ExitAdWrapper {

    /**
     * Holds the application context, not the caller's Activity; every peek receives this context.
     */
    private Context mContext;

    /**
     * Rebuilt from mConfig on every isReady call that finds a config.
     */
    private RequestStrategy<ExitAdapter> mRequest;

    /**
     * The current adapter. Each peek in isReady replaces it, and the peek may leave it null when
     * nothing is found.
     */
    private ExitAdapter mExitAdapter;

    private BeldedorExitAdListener mBeldedorExitListener;

    /**
     * Stays null until isReady finds a config; show checks it to tell whether isReady has ever
     * succeeded.
     */
    private ExitAdConfig mConfig;

    /**
     * Set only inside isReady, to either "local_default" or "exit_ads".
     */
    private String mPlacement;

    protected ExitAdWrapper(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * 退出广告是否准备好，内部实现会通过peek预装载。
     */
    public boolean isReady() {
        try {

            // The config key is the exit ad type joined to the placement with "_", so the branch
            // taken here decides which config is read.
            if (AdConfigManager.useLocalDefault) {
                mConfig = AdConfigManager.getInstance().getExitConfig(AdType.EXIT + "_local_default");
                mPlacement = "local_default";
            } else {
                mConfig = AdConfigManager.getInstance().getExitConfig(AdType.EXIT + "_" + "exit_ads");
                mPlacement = "exit_ads";
            }

            // A missing config is reported through tracking under _NEW_NT_FOUND_ADID, and any
            // adapter already held is left in place.
            if (mConfig == null) {

                HashMap<String, String> params = new HashMap<>();
                params.put("__ad_type", "exit_ads");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();

                LogHelper.cpLogE("退出广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                return false;
            }

            mRequest = RequestStrategyFactory.getStrategy(mConfig);
            // An adapter that is already valid and loaded is kept, so repeated calls do not peek
            // again.
            boolean ready = mExitAdapter != null && mExitAdapter.isValid() && mExitAdapter.isLoaded();
            LogHelper.i("BeldedorExitWrapper: " + "mExitAdapter isReady: " + ready);

            if (!ready) {
                LogHelper.i("BeldedorExitWrapper" + " peek");
                mExitAdapter = mRequest.peek(mContext, true);
            }

            if (mExitAdapter != null) {
                // The listener is set on every successful call, so an adapter newly returned by
                // the peek also reports into mExitListener.
                mExitAdapter.setListener(mExitListener);
                LogHelper.i("BeldedorExitWrapper" + " peek成功， 联盟: " + mExitAdapter.getType());
            } else {
                LogHelper.i("BeldedorExitWrapper" + " peek失败");
            }

            // Readiness is checked again because the peek may return null or an adapter that is
            // still loading.
            ready = mExitAdapter != null && mExitAdapter.isValid() && mExitAdapter.isLoaded();
            LogHelper.cpLogI("退出广告 isReady return: " + ready);

            return ready ;
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BeldedorExitWrapper isReady: " + e.getMessage());
            LogHelper.cpLogI("退出广告 isReady return: " + false);
            return false;
        }
    }

    public void setBeldedorExitAdListener(BeldedorExitAdListener beldedorExitListener) {
        mBeldedorExitListener = beldedorExitListener;
    }


    /**
     * Bridges adapter events to the app listener. Each callback forwards to the app before
     * tracking, so a tracking failure never hides the event from the app.
     */
    private ExitListener mExitListener = new ExitListener() {

        @Override
        public void onCancel() {
            LogHelper.i("BeldedorExitWrapper onCancel");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onCancel();
            }
        }

        @Override
        public void onClickMore() {
            LogHelper.i("BeldedorExitWrapper onClickMore");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onClickedMore();
            }

            // Tracking runs in its own try block, so a null adapter, aff info or config only logs
            // an error.
            try {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("__aff_info", mExitAdapter.getAffInfo().info);
                params.put("__ad_id", mConfig.getAdId());

                TrackingHelper.build().setKey("_NEW_ETA_CLICK_MORE").addParams(params).log();
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorExitWrapper onClickMore: " + e.getMessage());
            }
        }

        @Override
        public void onClicked() {
            LogHelper.i("BeldedorExitWrapper onClicked");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onClicked();
            }

            try {
                // An aff info type of "list" logs a list click and any other type logs an int
                // click; a null type throws into the catch below.
                String key = mExitAdapter.getAffInfo().type.equals("list") ? "_NEW_ETA_CLICK_LIST" : "_NEW_ETA_CLICK_INT";

                HashMap<String, String> params = new HashMap<String, String>();

                params.put("__aff_info", mExitAdapter.getAffInfo().info);
                params.put("__ad_id", mConfig.getAdId());

                TrackingHelper.build().setKey(key).addParams(params).log();
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorExitWrapper onClicked: " + e.getMessage());
            }

        }

        @Override
        public void onClosed() {
            // Closing is only logged, because BeldedorExitAdListener has no close callback.
            LogHelper.i("BeldedorExitWrapper onClosed");
        }

        @Override
        public void onDisplayed() {
            LogHelper.i("BeldedorExitWrapper onDisplayed");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onDisplayed();
            }

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("__aff_info", mExitAdapter.getAffInfo().info);
                params.put("__ad_id", mConfig.getAdId());

                TrackingHelper.build().setKey("_NEW_ETA_SHOWOK").addParams(params).log();
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BeldedorExitWrapper onDisplayed: " + e.getMessage());
            }
        }

        @Override
        public void onExit() {
            LogHelper.i("BeldedorExitWrapper onExit");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onExit();
            }

        }
    };

    /**
     * 展示广告。
     */
    public void show() {
        // A null config means isReady has never succeeded, so nothing is scheduled.
        if (mConfig != null) {
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // mExitAdapter is checked first so that show never peeks on its own;
                        // isReady may still replace the adapter and must then report it ready.
                        if (mExitAdapter != null && isReady()) {
                            LogHelper.i("退出广告展示, 联盟：" + mExitAdapter.getAffInfo().network);
                            mExitAdapter.show();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("__aff_info", mExitAdapter.getAffInfo().info);
                            params.put("__ad_id", mConfig.getAdId());
                            // _NEW_ETA_SHOW logs the show request, while _NEW_ETA_SHOWOK in
                            // onDisplayed logs the adapter's confirmation that the ad was
                            // displayed.
                            TrackingHelper.build().setKey("_NEW_ETA_SHOW").addParams(params).log();
                        }
                    } catch (Exception e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("BeldedorExitWrapper show: " + e.getMessage());
                    }
                }
            });
        }
    }
}
