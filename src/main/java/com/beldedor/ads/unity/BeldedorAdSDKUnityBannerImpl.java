/*
 * Runs banner ads for Unity in two panel windows, one at the top and one at the bottom of the
 * activity's screen. showBanner keeps one wrapper per placement ID in a map and creates the window
 * container for the requested position on the UI thread. The ad view goes into that container once
 * the ad reports a display, through either showBanner or the shared bannerCallback. removeBanner
 * and setBannerEnabled empty or hide the containers, and each outcome goes back through the Unity
 * callback. showBanner and setBannerEnabled do nothing until setActivity has supplied an activity.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.beldedor.ads.wrapper.banner.BannerAd;

import java.util.HashMap;

/**
 * 插件侧Banner的实现类
 */
public class BeldedorAdSDKUnityBannerImpl {

	private static BeldedorAdSDKUnityBannerImpl instance;
	/**
	 * Creates the single shared instance lazily under the class lock, so concurrent first calls
	 * still get the same object.
	 */
	public static BeldedorAdSDKUnityBannerImpl getInstance() {
		synchronized (BeldedorAdSDKUnityBannerImpl.class) {
			if (instance == null) {
				instance = new BeldedorAdSDKUnityBannerImpl();
			}
		}
		return instance;
	}

	private Activity activity;
	/**
	 * Window containers for the top and bottom positions. Each is shared by every banner of that
	 * position, so showing or removing one banner replaces or clears whatever that position holds.
	 */
	private FrameLayout topContainer;
	private FrameLayout bottomContainer;
	private PolyProxyCallback unityCallback;

	/**
	 * Maps placement ID to wrapper. It is created lazily in showBanner, and access is guarded by
	 * locking the map itself.
	 */
	private HashMap<String, BeldedorInnerBannerWrapper> bannerWrappers;

	/**
	 * 为banner广告视图创建父容器
	 * @param type 0: top, 1: bottom
	 */
	private void createContainer(int type) {
		if (activity == null) return;
		
		if (type == 0) {
			if (topContainer == null) {
				// The null check runs on the caller's thread while the field is set later on the
				// UI thread, so two quick calls can both post a runnable before either assigns the
				// field; the later runnable then finds the container made and adds none.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// This second check on the UI thread keeps a container from being added to
						// the window twice.
						if (topContainer != null) return;
						topContainer = new FrameLayout(activity);
						try {
				    		addToWindow(topContainer, Gravity.TOP | Gravity.LEFT);
				    	} catch (Throwable e) {
				    		// If the window manager rejects the view, the field is reset so a
				    		// later showBanner tries again.
				    		topContainer = null;
							e.printStackTrace();
						} finally {
							if (topContainer != null) {
								// A new container starts hidden; addAdViewToGroup makes it visible
								// when an ad view arrives.
								topContainer.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		} else if (type == 1) {
			if (bottomContainer == null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (bottomContainer != null) return;
						bottomContainer = new FrameLayout(activity);
						try {
							addToWindow(bottomContainer, Gravity.BOTTOM | Gravity.LEFT);
				    	} catch (Throwable e) {
				    		bottomContainer = null;
							e.printStackTrace();
						} finally {
							if (bottomContainer != null) {
								bottomContainer.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}

	private void addToWindow(View view, int gravity) {
		// Each container is its own window on the activity's window manager, not a child of the
		// activity layout.
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, createWindowLayoutParams(gravity));
	}

	/** 将广告视图添加到对应的父容器上 */
	private void addAdViewToGroup(final ViewGroup group, final View adView, final int type) {
		PolyProxy.logi("banner ====>", "addAdView adView is null:"+(adView==null));
		// The container field is read when the call is made, so a position whose container does
		// not exist yet gets no ad view.
		if (group == null || adView == null
				|| activity == null) {
			return;
		}
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		// Centres the banner inside the full-width container.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PolyProxy.logi("banner ====>", "addAdView groupView removeAllViews, type:"+type);
				try {
					// 先清空父容器，避免重复添加bannerView
					group.removeAllViews();
					PolyProxy.logi("banner ====>", "addAdView groupView groupView");
					// clearContainer and setBannerEnabled hide the container with GONE, so it must
					// be made visible again before the new view can be seen.
					if (group.getVisibility() == View.INVISIBLE || group.getVisibility() == View.GONE) {
						group.setVisibility(View.VISIBLE);
					}
					group.addView(adView, layoutParams);
					group.requestLayout();
					group.postInvalidate();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	private static final int WRAP_CONTENT = -2;

	private WindowManager.LayoutParams createWindowLayoutParams(int gravity) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// The panel window type lays the container over the activity's own window.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// Not focusable leaves key input with the game. Not touch modal lets touches outside the
		// banner's bounds reach the windows behind.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = gravity;
		return layoutParams;
	}


	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void clearContainer(final ViewGroup container) {
		// Without an activity nothing is done, since the work has to be posted to its UI thread.
		if (container != null && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						PolyProxy.logi("banner ====>", "removeAdViewFrom getChildCount:"+container.getChildCount());
						container.removeAllViews();
						// The container is hidden after emptying, so the full-width window shows
						// nothing until the next ad view arrives.
						container.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void setUnityCallback(PolyProxyCallback callback) {
		unityCallback = callback;
	}

	protected void removeBanner(String cpPlaceId) {
		PolyProxy.logi("banner ====>", "removeBanner cpPlaceId:"+cpPlaceId);
		BeldedorInnerBannerWrapper target = null;

		// A missing map or an unknown placement ID leaves target null, and Unity is told the
		// removal failed.
		if (bannerWrappers != null) {
			synchronized (bannerWrappers) {
				if (bannerWrappers.containsKey(cpPlaceId)) {
					target = bannerWrappers.remove(cpPlaceId);
					PolyProxy.logi("banner ====>", "removeBanner :"+(target != null));
				}
			}
		}

		if (target != null) {
			if (target.bannerType == 0) {
				// This clears the whole shared container for that position, not just this banner's
				// view.
				clearContainer(topContainer);
			} else if (target.bannerType == 1) {
				clearContainer(bottomContainer);
			}
			//移除成功on Unity Callback
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("banner_didremove", "removeBanner() success, at:"+cpPlaceId, cpPlaceId);
			}
		} else {
			//移除的对象为空， on unity callback
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("banner_didremove", "removeBanner() fail, at:"+cpPlaceId, cpPlaceId);
			}
		}
	}

	protected void showBanner(String cpPlaceId, int bestPos) {
		if (activity == null) return;
		
		BeldedorInnerBannerWrapper target = null;
		
		if (bannerWrappers == null) {
			bannerWrappers = new HashMap<>(4);
		}
		
		synchronized (bannerWrappers) {
			if (bannerWrappers.containsKey(cpPlaceId)) {
				target = bannerWrappers.get(cpPlaceId);
			}
		}
		
		// The first call for a placement creates and registers the wrapper and fixes its
		// bannerType here. A later call with another bestPos creates that other container but
		// still places the view by the original type.
		if (target == null) {
			PolyProxy.logi("banner ====>", "create bannerWrapper cpPlaceId:"+cpPlaceId+", type: "+bestPos);
			target = new BeldedorInnerBannerWrapper(activity.getApplicationContext(), cpPlaceId);
			target.placeId = cpPlaceId;
			target.bannerType = bestPos;
			target.callback = bannerCallback;
			synchronized (bannerWrappers) {
				bannerWrappers.put(cpPlaceId, target);
			}
		}
		
		createContainer(bestPos);

		// displayed is set by onDisplayed and cleared by whichever of this method or
		// onBannerDisplayed handles it first, so each display event attaches the view only once.
		if (target.displayed) {
			target.displayed = false;
			if (target.bannerType == 0) {
				addAdViewToGroup(topContainer, target.getBannerView(), 0);
			} else if (target.bannerType == 1) {
				addAdViewToGroup(bottomContainer, target.getBannerView(), 1);
			}
		}
	}

	private BeldedorInnerBannerWrapper.InnerCallback bannerCallback = new BeldedorInnerBannerWrapper.InnerCallback() {
		
		@Override
		public void onBannerDisplayed(BeldedorInnerBannerWrapper banner) {
			// Only a display not already consumed by showBanner attaches the view here, and only
			// then is banner_didshow sent to Unity.
			if (banner.displayed) {
				banner.displayed = false;
				if (banner.bannerType == 0) {
					addAdViewToGroup(topContainer, banner.getBannerView(), 0);
				} else if (banner.bannerType == 1) {
					addAdViewToGroup(bottomContainer, banner.getBannerView(), 1);
				}
				//show成功on Unity Callback
				if (unityCallback != null) {
					unityCallback.invokeUnitySendMessage("banner_didshow", "Banner Ad onBannerDisplayed(), at:" + banner.placeId, banner.placeId);
				}
			}
		}

		@Override
		public void onBannerClick(BeldedorInnerBannerWrapper banner) {
			//click成功on Unity Callback
			if (unityCallback != null) {
				unityCallback.invokeUnitySendMessage("banner_didclick", "Banner Ad onBannerClick(), at:" + banner.placeId, banner.placeId);
			}
		}
	};

	/**
	 * Runs on the UI thread; hides or shows again the containers that hold a banner view. An empty
	 * container stays hidden, as clearContainer leaves it, and the views stay attached.
	 */
	protected void setBannerEnabled(final boolean enabled) {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (ViewGroup container : new ViewGroup[] {topContainer, bottomContainer}) {
					if (container != null && container.getChildCount() > 0) {
						container.setVisibility(enabled ? View.VISIBLE : View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Adapter over the SDK's BannerAd that is its own listener; it forwards display and click
	 * events, tagged with itself, to the outer class's callback.
	 */
	private static class BeldedorInnerBannerWrapper extends BannerAd implements BeldedorBannerAdListener {

		protected interface InnerCallback {
			
			void onBannerClick(BeldedorInnerBannerWrapper banner);
			
			void onBannerDisplayed(BeldedorInnerBannerWrapper banner);
			
		}

		public BeldedorInnerBannerWrapper(Context context, String cpPlaceId) {
			super(context, cpPlaceId);
			setBeldedorBannerAdListener(this);
		}

		/**
		 * placeId and bannerType are filled in by showBanner after construction; bannerType 0
		 * means top and 1 means bottom.
		 */
		String placeId;
		int bannerType;

		InnerCallback callback;
		
		boolean displayed;
		
		@Override
		public void onDisplayed() {
			// Set before calling back, so the outer callback sees the pending display.
			displayed = true;
			if (callback != null) {
				callback.onBannerDisplayed(this);
			}
		}
		
		@Override
		public void onClicked() {
			if (callback != null) {
				callback.onBannerClick(this);
			}
		}

	}

}
