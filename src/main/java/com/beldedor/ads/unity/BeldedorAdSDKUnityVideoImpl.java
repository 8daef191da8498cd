/*
 * Loads and shows a rewarded video for Unity through a single wrapper shared by all placement IDs.
 * ensureWrapper creates that wrapper from the current activity and makes it its own SDK listener.
 * Its events pass to wrapperCallback, which sends each one to Unity with the wrapper's placeId.
 * The placement ID is given only at show time and stored on the wrapper then, so load results
 * carry the ID of the last show, or null before any show. Nothing starts until setActivity has
 * supplied an activity.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoLoadCallback;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoWrapper;

/**
 * 插件侧激励视频的具体实现
 */
public class BeldedorAdSDKUnityVideoImpl {

	private static BeldedorAdSDKUnityVideoImpl instance = null;

    private Activity activity;
    private PolyProxyCallback unityCallback;

	/**
	 * One wrapper for every placement; it is assigned only by ensureWrapper, and only while it is
	 * still null.
	 */
	private BeldedorInnerRewardVideoWrapper rewardWrapper;

	/**
	 * Load callback for the shared wrapper, built once by loadReward.
	 */
	BeldedorRewardVideoLoadCallback loadCallback;

    public static BeldedorAdSDKUnityVideoImpl getInstance() {
    	synchronized (BeldedorAdSDKUnityVideoImpl.class) {
			if (instance == null) {
				instance = new BeldedorAdSDKUnityVideoImpl();
			}
		}
        return instance;
    }

	// 初始化广告
	private void ensureWrapper() {
		// Requires an activity, and leaves an existing wrapper in place.
		if (activity == null || rewardWrapper != null)
			return;
		// Unlike the interstitial path, this wrapper is given the activity itself, not the
		// application context.
		rewardWrapper = new BeldedorInnerRewardVideoWrapper(activity);
		rewardWrapper.setBeldedorVideoAdListener(rewardWrapper);
		rewardWrapper.callback = wrapperCallback;
	}

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setUnityCallback(PolyProxyCallback callback) {
        unityCallback = callback;
    }

    protected void showReward(String cpPlaceId) {
        if (activity != null) {
        	// With an activity present, ensureWrapper always builds the wrapper, so the calls
        	// below have a target.
        	if (rewardWrapper == null) ensureWrapper();
        	PolyProxy.logi("Reward ===>", "showReward : "+ cpPlaceId + ", loadview: "+ rewardWrapper.displayed + ",ready: "+rewardWrapper.isReady());
        	if (rewardWrapper.isReady()) {
        		PolyProxy.logi("Reward ===>", "showReward show() : "+ cpPlaceId);
        		// The placement ID is recorded before show, so the display, reward and close
        		// messages that follow carry it.
        		rewardWrapper.placeId = cpPlaceId;
        		rewardWrapper.show(cpPlaceId);
        	}
        }
    }

    protected void loadReward() {
        // The first call builds the load callback and starts a load. Because loadCallback stays
        // set, later calls return here without loading.
        if (activity == null | loadCallback != null) return;
		if (rewardWrapper == null) {
			ensureWrapper();
		}
		loadCallback = new BeldedorRewardVideoLoadCallback() {

			@Override
			public void onLoadSuccessed() {
				// Routes the SDK result through wrapperCallback, so load messages reach Unity the
				// same way as the wrapper's own events.
				if (rewardWrapper != null) {
					wrapperCallback.onVideoAdLoadSuccess(rewardWrapper);
				}
			}

			@Override
			public void onLoadFailed() {
				if (rewardWrapper != null) {
					wrapperCallback.onVideoAdLoadFail(rewardWrapper);
				}
			}
		};
		rewardWrapper.load(loadCallback);

    }

    protected boolean isRewardReady() {
        if (activity != null) {
        	if (rewardWrapper == null) ensureWrapper();
            return rewardWrapper == null ? false : rewardWrapper.isReady();
        }
        return false;
    }

    private BeldedorInnerRewardVideoWrapper.InnerRewardVideoCallback wrapperCallback = new BeldedorInnerRewardVideoWrapper.InnerRewardVideoCallback() {

		@Override
		public void onVideoAdReward(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didgiven", "RewardVideo Ad onVideoAdReward()", ad.placeId);
            }
		}

		@Override
		public void onVideoAdLoadSuccess(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didloadsuccess", "RewardVideo Ad onVideoAdLoadSuccess()", ad.placeId);
            }
		}

		@Override
		public void onVideoAdLoadFail(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didloadfail", "RewardVideo Ad onVideoAdLoadFail()", ad.placeId);
            }
		}

		@Override
		public void onVideoAdDontReward(BeldedorInnerRewardVideoWrapper ad,
				String reason) {
			// The reason string is not passed on; Unity gets only the placement ID.
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didabandon", "RewardVideo Ad onVideoAdDontReward()", ad.placeId);
            }
		}


		@Override
		public void onVideoAdDisplayed(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didopen", "RewardVideo Ad onVideoAdDisplayed()", ad.placeId);
            }
		}

		@Override
		public void onVideoAdClosed(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didclose", "RewardVideo Ad onVideoAdClosed()", ad.placeId);
            }

		}

		@Override
		public void onVideoAdClicked(BeldedorInnerRewardVideoWrapper ad) {
			if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage("reward_didclick", "RewardVideo Ad onVideoAdClicked()", ad.placeId);
            }
		}

	};

    // 内部广告对象
    private static class BeldedorInnerRewardVideoWrapper extends BeldedorRewardVideoWrapper implements BeldedorRewardVideoAdListener {

    	protected interface InnerRewardVideoCallback {

			void onVideoAdReward(BeldedorInnerRewardVideoWrapper ad);

			void onVideoAdLoadSuccess(BeldedorInnerRewardVideoWrapper ad);

			void onVideoAdLoadFail(BeldedorInnerRewardVideoWrapper ad);

			void onVideoAdDontReward(BeldedorInnerRewardVideoWrapper ad, String reason);

			void onVideoAdDisplayed(BeldedorInnerRewardVideoWrapper ad);

			void onVideoAdClosed(BeldedorInnerRewardVideoWrapper ad);

			void onVideoAdClicked(BeldedorInnerRewardVideoWrapper ad);

    	}

    	/**
    	 * Set by ensureWrapper; each listener method below forwards to it with this wrapper as the
    	 * argument.
    	 */
    	InnerRewardVideoCallback callback;
        boolean displayed;
        String placeId;

        public BeldedorInnerRewardVideoWrapper(Activity activity) {
			super(activity);
		}

		@Override
		public void onVideoAdReward() {
			if (callback != null) {
				callback.onVideoAdReward(this);
			}
		}


		@Override
		public void onVideoAdDisplayed() {
			// Marked before calling back, so the outer callback already sees displayed as true.
			displayed = true;
			if (callback != null) {
				callback.onVideoAdDisplayed(this);
			}
		}

		@Override
		public void onVideoAdDontReward(String reason) {
			if (callback != null) {
				callback.onVideoAdDontReward(this, reason);
			}
		}

		@Override
		public void onVideoAdClosed() {
			if (callback != null) {
				callback.onVideoAdClosed(this);
			}
		}

		@Override
		public void onVideoAdClicked() {
			if (callback != null) {
				callback.onVideoAdClicked(this);
			}
		}
	}

}
