/*
 * Loads and shows interstitial ads for Unity, keeping one wrapper per placement ID in a concurrent
 * map. Each call looks up or creates that placement's wrapper, which is both the SDK ad and its
 * own listener. Load, display, click and close events pass from the wrapper to wrapperCallback,
 * which turns them into Unity messages. Closing an ad drops its wrapper from the map, so the next
 * request for that placement starts with a new ad object. The load, show and readiness calls
 * return early until setActivity has supplied an activity.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;
import com.beldedor.ads.wrapper.interstitial.InterstitialAdWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件侧插屏广告实现
 */
public class BeldedorAdSDKUnityInterstitialImpl {

	private static BeldedorAdSDKUnityInterstitialImpl instance = null;

	private Activity activity;
	private PolyProxyCallback unityCallback;

	/**
	 * Maps placement ID to wrapper; entries are made on first use by getOrCreateWrapper.
	 */
	private Map<String, BeldedorInnerInterstitialWrapper> interstitialWrappers;

	public static BeldedorAdSDKUnityInterstitialImpl getInstance() {
		synchronized (BeldedorAdSDKUnityInterstitialImpl.class) {
			if (instance == null) {
				instance = new BeldedorAdSDKUnityInterstitialImpl();
			}
		}
		return instance;
	}

	// 获取广告位对应的实例，不存在时创建
	private BeldedorInnerInterstitialWrapper getOrCreateWrapper(
			String cpPlaceId) {
		BeldedorInnerInterstitialWrapper target = null;
		// Created on the first lookup; callers check the activity first, so this runs only after
		// setActivity.
		if (interstitialWrappers == null) {
			interstitialWrappers = new ConcurrentHashMap<>(4);
		}

		synchronized (interstitialWrappers) {
			if (interstitialWrappers.containsKey(cpPlaceId)) {
				target = interstitialWrappers.get(cpPlaceId);
			}
		}

		if (target == null) {
			// Built with the application context rather than the activity.
			target = new BeldedorInnerInterstitialWrapper(
					activity.getApplicationContext(), cpPlaceId);
			// The wrapper listens to itself, turning SDK callbacks into calls on wrapperCallback.
			target.setBeldedorInterstitialAdListener(target);
			target.placeId = cpPlaceId;
			target.callback = wrapperCallback;
			synchronized (interstitialWrappers) {
				interstitialWrappers.put(cpPlaceId, target);
			}
		}

		return target;
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void setUnityCallback(PolyProxyCallback callback) {
		unityCallback = callback;
	}

	protected boolean isInterstitialReady(String cpPlaceId) {
		if (activity != null) {
			// Asking for readiness also creates and registers a wrapper for a placement not seen
			// before.
			BeldedorInnerInterstitialWrapper target = getOrCreateWrapper(cpPlaceId);
			PolyProxy.logi("Innter ===>", "showInterstitial : " + target
					+ ",cpPlaceId: " + cpPlaceId);
			if (target != null) {
				return target.isReady();
			}
		}
		return false;
	}

	protected void loadInterstitial(String cpPlaceId) {
		if (activity != null) {
			// 插件侧cp广告位不能为空
			if (TextUtils.isEmpty(cpPlaceId)) {
				PolyProxy.logi("Innter ===>", "插件回调对象依赖的cp广告位不能为空");
				return;
			}
			BeldedorInnerInterstitialWrapper target = getOrCreateWrapper(cpPlaceId);
			if (target != null) {
				// Each call starts a load on the same wrapper; the result comes back as
				// interstitial_didloadsuccess or interstitial_didloadfail.
				target.loadAd();
			}
		}
	}

	protected void showInterstitial(String cpPlaceId) {
		if (activity != null) {
			BeldedorInnerInterstitialWrapper target = getOrCreateWrapper(cpPlaceId);
			PolyProxy.logi("Innter ===>", "showInterstitial : "
					+ cpPlaceId + ", loadview: " + target.displayed + ",ready: "
					+ target.isReady());
			// displayed is set in onDisplayed, so a wrapper that has displayed once is never shown
			// again; after onClosed drops it from the map, the next call creates a fresh one.
			if (!target.displayed) {
				// A wrapper that is not ready is skipped, and nothing is sent to Unity.
				if (target.isReady()) {
					PolyProxy.logi("Innter ===>", "showInterstitial show()");
					target.show();
				}
			}
		}
	}

	private BeldedorInnerInterstitialWrapper.InnerInterstitialCallback wrapperCallback = new BeldedorInnerInterstitialWrapper.InnerInterstitialCallback() {

		@Override
		public void onLoadSuccessed(BeldedorInnerInterstitialWrapper ad) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(
						"interstitial_didloadsuccess",
						"Interstitial Ad loadsuccess()", ad.placeId);
			}

		}

		@Override
		public void onLoadFailed(BeldedorInnerInterstitialWrapper ad) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage(
						"interstitial_didloadfail", "Interstitial Ad loadfail()",
						ad.placeId);
			}
		}

		@Override
		public void onDisplayed(BeldedorInnerInterstitialWrapper ad) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("interstitial_didshow",
						"Interstitial Ad onDisplayed()", ad.placeId);
			}
		}

		@Override
		public void onClosed(BeldedorInnerInterstitialWrapper ad) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("interstitial_didclose",
						"Interstitial Ad onClosed()", ad.placeId);
			}
			// Runs after the Unity message, so Unity hears of the close before the wrapper is
			// dropped.
			synchronized (interstitialWrappers) {
				if (interstitialWrappers.containsKey(ad.placeId)) {
					interstitialWrappers.remove(ad.placeId);
				}
			}
		}

		@Override
		public void onClicked(BeldedorInnerInterstitialWrapper ad) {
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("interstitial_didclick",
						"Interstitial Ad onClicked()", ad.placeId);
			}
		}
	};

	/**
	 * SDK interstitial that is also its own listener. Events reach the outer class tagged with
	 * this wrapper, whose placeId names the placement.
	 */
	private static class BeldedorInnerInterstitialWrapper extends InterstitialAdWrapper implements BeldedorInterstitialAdListener {

		public BeldedorInnerInterstitialWrapper(Context context, String cpPlaceId) {
			super(context, cpPlaceId);
		}

		String placeId;

		/**
		 * Set once the ad has been displayed.
		 */
		boolean displayed;

		InnerInterstitialCallback callback;

		/**
		 * Created by the first loadAd and reused for later loads of this wrapper.
		 */
		BeldedorInterstitialLoadCallback loadCallback;

		protected interface InnerInterstitialCallback {

			void onLoadSuccessed(BeldedorInnerInterstitialWrapper ad);

			void onLoadFailed(BeldedorInnerInterstitialWrapper ad);

			void onDisplayed(BeldedorInnerInterstitialWrapper ad);

			void onClosed(BeldedorInnerInterstitialWrapper ad);

			void onClicked(BeldedorInnerInterstitialWrapper ad);

		}

		// load callback
		public void loadAd() {
			if (loadCallback == null) {
				// Adapts the SDK's placement-ID callbacks to wrapper-based ones; the ID argument
				// is ignored and this wrapper is passed instead.
				loadCallback = new BeldedorInterstitialLoadCallback() {

					@Override
					public void onLoadSuccessed(String cpPlaceId) {

						if (callback != null) {
							callback.onLoadSuccessed(BeldedorInnerInterstitialWrapper.this);
						}
					}

					@Override
					public void onLoadFailed(String cpPlaceId) {						
						if (callback != null) {
							callback.onLoadFailed(BeldedorInnerInterstitialWrapper.this);
						}
					}
				};
			}

			load(loadCallback);
		}

		@Override
		public void onDisplayed() {
			displayed = true;
			if (callback != null) {
				callback.onDisplayed(this);
			}
		}

		@Override
		public void onClosed() {
			if (callback != null) {
				callback.onClosed(this);
			}
		}

		@Override
		public void onClicked() {
			if (callback != null) {
				callback.onClicked(this);
			}
		}
	}

}
