/*
 * Loads a banner for one placement from every configured ad network at once and keeps on screen
 * the one with the highest priority, meaning the lowest index in the config's network list. The
 * constructor looks up the config, creates a RelativeLayout container and schedules mRunnable
 * after the init delay. mRunnable builds one adapter per network and calls loadBanner for each; a
 * success goes to addAdView, which swaps the container's content when a higher-priority network
 * arrives, and a failure goes to retryLoad, which counts attempts per index in mRetryMap. In both
 * addAdView and getBannerView the container is shown only once the show-rule delay since SDK init
 * has passed.
 */
package com.beldedor.ads.wrapper.banner;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.banner.BannerAdapterFactory;
import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseBannerAd {

	/**
	 * Application context used to create adapters and, in getBannerView, the container.
	 */
	private Context mContext;
	private String mPlacement;
	private AdConfig mConfig;
	private BannerAdapterFactory mBannerFactory;
	private BannerAdapter mBannerAdapter;
	private RelativeLayout mParentView;
	private BeldedorBannerAdListener mBeldedorBannerAdListener;

	// Index of the currently shown network; a lower index has a higher priority.
	private int mIndex = 99;
	/**
	 * Failed-retry count per network index; reset to 0 when that network loads.
	 */
	private Map<Integer, Integer> mRetryMap = new HashMap<Integer, Integer>();


	protected BaseBannerAd(Context context, String placement) {
		try {
			mContext = context.getApplicationContext();
			mPlacement = placement;

			// With local defaults on, every placement shares one config and is reported as
			// "local_default" in tracking.
			if( AdConfigManager.useLocalDefault){
				mConfig = AdConfigManager.getInstance().getConfig( getAdType() + "_" + "local_default" );
				mPlacement = "local_default";
			}else{
				// The key is the ad type's string form, an underscore and the placement.
				mConfig = AdConfigManager.getInstance().getConfig(getAdType() + "_" + placement);
			}

			// No config: factory and container stay null and nothing loads; getBannerView then
			// returns an empty, hidden container.
			if (mConfig == null) {
				HashMap<String, String> param = new HashMap<>();
				param.put("__ad_type", getAdType() == AdType.BANNER ? "banner" : "rectangle");
				param.put("__ad_id", mPlacement);
				TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(param).log();
				LogHelper.cpLogE("横幅广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
				return;
			}

			mBannerFactory = (BannerAdapterFactory) AdapterFactory.getFactory(getAdType());

			if (mParentView == null) {
				mParentView = new RelativeLayout(context);
			}

			long delayMillis = AdConfigManager.getInstance().getInitDelay(getAdType());
			LogHelper.i("BannerAd: " + mPlacement + ": " + "根据延迟配置，" + delayMillis + "ms后开始加载");
			// Runs on the main thread after the delay; destroy before then cancels it.
			Helper.runOnMainThread(mRunnable, delayMillis);

		} catch (Exception e) {
			TrackingHelper.build().error("BannerAd construct: " + e.getMessage());
			LogHelper.cpLogE("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试");
		}
	}

	private void addAdView(int index, final BannerAdapter adapter) {
		// A later load with the same or a lower priority never replaces the current view; that
		// adapter is destroyed unless it is the one shown.
		if (mParentView == null || index >= mIndex) {
			if (adapter != mBannerAdapter) {
				adapter.destroy();
			}
			return;
		}

		LogHelper.i("BannerAd: " + mPlacement + ": " + "当前联盟优先级更高，替换优先级低的联盟, " + "联盟：" + adapter.getAffInfo().network);
		// The old view and old adapter are removed before the new one is installed. Example with
		// networks 0, 1, 2: if 2 loads first it is shown (2 < 99), 0 then replaces it, and a later
		// load from 1 is destroyed because 1 >= 0.
		mParentView.removeAllViews();

		if (mBannerAdapter != null) {
			mBannerAdapter.destroy();
		}

		mIndex = index;
		mBannerAdapter = adapter;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mParentView.addView(adapter.getView(), params);

		// Example: a 30000 ms show delay with 10000 ms elapsed since init hides the view; it
		// becomes visible only on a later getBannerView call or on a higher-priority load after
		// the delay.
		if (System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp() >= mConfig.getShowRule().getDelayMillis()) {
			LogHelper.i("BannerAd: " + mPlacement + ": " + "可以显示，设置视图可见，index=" + mIndex);
			mParentView.setVisibility(View.VISIBLE);

			// onDisplayed and the show event fire only when the view actually becomes visible.
			if (mBeldedorBannerAdListener != null) {
				mBeldedorBannerAdListener.onDisplayed();
			}

			HashMap<String, String> param = new HashMap<>();
			param.put("__aff_info", adapter.getAffInfo().info);
			param.put("__ad_id", mPlacement);
			TrackingHelper.build().setKey("_NEW_BRA_SHOW").addParams(param).log();
		} else {
			LogHelper.i("BannerAd: " + mPlacement + ": " + "没达到显示条件，设置视图不可见，index=" + mIndex);
			mParentView.setVisibility(View.GONE);
		}

	}

	private void loadBanner(final int index, final BannerAdapter adapter) {
		try {
			// The retry count is captured once, so the load, success and failure events of one
			// attempt all report the same count.
			final String count = "" + (mRetryMap.get(index) != null ? mRetryMap.get(index).intValue() : 0);

			HashMap<String, String> param = new HashMap<>();
			param.put("__aff_info", adapter.getAffInfo().info);
			param.put("__ad_id", mPlacement);
			param.put("__count", count);
			TrackingHelper.build().setKey("_NEW_BRA_LOAD").addParams(param).log();

			LogHelper.i("BannerAd: " + mPlacement + ": " + "index=" + index + "，联盟" + adapter.getAffInfo().network
					+ "开始加载");

			adapter.load(new LoadCallback() {
				@Override
				public void onLoaded() {
					try {
						LogHelper.i("BannerAd: " + mPlacement + ": " + "onLoaded " + adapter.getAffInfo().network);

						// A successful load restores the full retry budget for that network.
						mRetryMap.put(index, 0);

						HashMap<String, String> param = new HashMap<>();
						param.put("__aff_info", adapter.getAffInfo().info);
						param.put("__ad_id", mPlacement);
						param.put("__count", count);
						TrackingHelper.build().setKey("_NEW_BRA_LOADOK").addParams(param).log();

						addAdView(index, adapter);
					} catch (Exception e) {
						LogHelper.e(e.getMessage());
						TrackingHelper.build().error("BannerAd loadBanner onLoaded: " + e.getMessage());
					}
				}

				@Override
				public void onError(int erroCode) {
					try {
						LogHelper.i("BannerAd: " + mPlacement + ": " + "onError " + adapter.getAffInfo().network);

						HashMap<String, String> param = new HashMap<>();
						param.put("__aff_info", adapter.getAffInfo().info);
						param.put("__ad_id", mPlacement);
						param.put("__count", count);
						TrackingHelper.build().setKey("_NEW_BRA_LOADNOK").addParams(param).log();

						retryLoad(index, adapter);
					} catch (Exception e) {
						LogHelper.e(e.getMessage());
						TrackingHelper.build().error("BannerAd loadBanner onError: " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("BannerAd loadBanner: " + e.getMessage());
		}
	}

	private void retryLoad(final int index, final BannerAdapter adapter) {
		int retryMax = AdConfigManager.getInstance().getMaxRetryCount();
		// Example with a max of 3: failures at counts 0, 1 and 2 schedule retries after
		// getRetryInterval(0), (1) and (2); the failure at count 3 stops.
		int retryTimes = mRetryMap.get(index) != null ? mRetryMap.get(index).intValue() : 0;
		// The delay is taken from the count before it is incremented: the first retry uses
		// getRetryInterval(0). After retryMax failures, that network stops retrying.
		if (retryTimes < retryMax) {
			long delayMillis = AdConfigManager.getInstance().getRetryInterval(retryTimes);
			retryTimes++;
			mRetryMap.put(index, retryTimes);

			LogHelper.i("BannerAd: " + mPlacement + ": " + "index: " + index + ": " + delayMillis + "ms后重试");

			// Each index retries on its own schedule, independent of the other networks.
			Helper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					LogHelper.i("BannerAd: " + mPlacement + ": " + "index: " + index + ": " + "重试开始");
					loadBanner(index, adapter);
				}
			}, delayMillis);
		}
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String netType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
				LogHelper.i("BannerAd: " + mPlacement + ": " + "only_wifi：" + mConfig.isOnlyWifi() + "，netType: " + netType);
				// On a non-wifi network the whole round is skipped and no retry is scheduled.
				if (mConfig.isOnlyWifi() && !netType.equals("wifi")) {
					LogHelper.i(mPlacement + ": " + "not wifi, return");
					return;
				}
				HashMap<String, String> param = new HashMap<>();
				// This round-level load event carries a fixed aff_info value instead of a
				// network's info.
				param.put("__aff_info", "{FORCP}");
				param.put("__ad_id", mPlacement);
				TrackingHelper.build().setKey("_NEW_BRA_LOAD").addParams(param).log();

				ArrayList<AffInfo> affInfos = mConfig.getAffInfos();
				LogHelper.i("BannerAd: " + mPlacement + ": " + "开始请求联盟广告，联盟数: " + affInfos.size());

				// The loop index is the network's priority; a skipped network keeps its slot, so
				// later networks keep their indices.
				for (int i = 0; i < affInfos.size(); i++) {
					AffInfo affInfo = affInfos.get(i);
					LogHelper.i("BannerAd: " + mPlacement + ": " + "AffInfo json: " + affInfo);

					final BannerAdapter adapter = mBannerFactory.create(mContext, affInfo.network);
					if (adapter == null) {
						LogHelper.e("BannerFactory return null with: " + affInfo.network, null);
						continue;
					}
					adapter.setAffInfo(affInfo);
					adapter.setAdType(getAdType());
					// Clicks are forwarded to the listener and tracked with the clicking adapter's
					// network info.
					adapter.setBannerListener(new BannerListener() {
						@Override
						public void onClicked() {
							try {
								LogHelper.i("BannerAd: " + mPlacement + " onClicked " + adapter.getAffInfo().network);
								if (mBeldedorBannerAdListener != null) {
									mBeldedorBannerAdListener.onClicked();
								}

								HashMap<String, String> param = new HashMap<>();
								param.put("__aff_info", adapter.getAffInfo().info);
								param.put("__ad_id", mPlacement);
								TrackingHelper.build().setKey("_NEW_BRA_CLICK").addParams(param).log();
							} catch (Exception e) {
								LogHelper.e(e.getMessage());
								TrackingHelper.build().error("BannerAd mRunnable onClicked: " + e.getMessage());
							}
						}
					});

					loadBanner(i, adapter);
				}
			} catch (Exception e) {
				LogHelper.e(e.getMessage());
				TrackingHelper.build().error("BannerAd mRunnable: " + e.getMessage());
			}
		}
	};

	/**
	 * The type selects the config key, the adapter factory and the ad type label in tracking.
	 */
	public abstract AdType getAdType();

	/**
	 * Returns the same container on every call, recomputing its visibility from the same time
	 * rule; with no config it is always hidden.
	 */
	public View getBannerView() {
		if (mParentView == null) {
			mParentView = new RelativeLayout(mContext);
		}

		try {
			if (mConfig == null) {
				mParentView.setVisibility(View.GONE);
				return mParentView;
			}

			if (System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp() >= mConfig.getShowRule().getDelayMillis()) {
				LogHelper.i("BannerAd: " + mPlacement + ": " + "可以显示，设置视图可见");
				LogHelper.cpLogI("横幅广告: " + mPlacement + "达到显示条件");
				mParentView.setVisibility(View.VISIBLE);
			} else {
				LogHelper.i("BannerAd: " + mPlacement + ": " + "没达到显示条件，设置视图不可见");
				LogHelper.cpLogI("横幅广告: " + mPlacement + "没达到显示条件");
				mParentView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("BannerAd getBannerView: " + e.getMessage());
		}

		return mParentView;
	}

	/**
	 * A load round not yet started is cancelled. Only the adapter currently shown is destroyed;
	 * other adapters still loading or waiting to retry are not.
	 */
	public void destroy() {
		Helper.removeOnMainThread(mRunnable);
		if (mBannerAdapter != null) {
			mBannerAdapter.destroy();
		}
	}

	/**
	 * The callbacks read this field when each event fires, so a listener set after loading starts
	 * still receives later events.
	 */
	public void setBeldedorBannerAdListener(BeldedorBannerAdListener beldedorBannerAdListener) {
		mBeldedorBannerAdListener = beldedorBannerAdListener;
	}
}
