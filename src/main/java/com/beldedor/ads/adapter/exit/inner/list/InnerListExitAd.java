/*
 * Prepares a set of exit-list ads and opens the screen that shows them. load draws up to adCount
 * ads from the configured inner list by weighted random choice without repeats, keeps only those
 * whose cached icon file decodes, and reports the outcome to the ExitAdListener. show starts
 * InnerListExitAdActivity with this instance's random key, and the activity looks the instance up
 * by that key through getInstance to read its selected ads, icons and listener. Instances are held
 * in a static map through weak references, so one no longer referenced elsewhere can drop out of
 * the lookup.
 */
package com.beldedor.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldedor.ads.cache.AdFileCache;
import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class InnerListExitAd {

	/**
	 * Maps each instance's key to a weak reference; a lookup may find the reference already
	 * cleared.
	 */
	private static HashMap<String, WeakReference<InnerListExitAd>> instances = new HashMap<String, WeakReference<InnerListExitAd>>();

	private ArrayList<AdInfo> selectedAds = new ArrayList<AdInfo>();

	private Map<String, Bitmap> iconBitmaps = new HashMap<String, Bitmap>();

	public static InnerListExitAd getInstance(String key) {
		try {
			// An unknown key makes instances.get return null and the dereference throw, which is
			// caught and turned into a null result; a cleared reference returns null directly.
			return instances.get(key).get();
		} catch (Throwable e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("InnerListExitAd getInstance: " + e.getMessage());
			return null;
		}
	}

	public InnerListExitAd(Context context) {
		this.context = new WeakReference<Context>(context);
		// A fresh UUID per instance keeps keys distinct, so several loaders can coexist in the
		// map.
		key = UUID.randomUUID().toString();
		if (instances == null) {
			instances = new HashMap<String, WeakReference<InnerListExitAd>>();
		}
		// Registered by key so the activity can find this instance
		instances.put(key, new WeakReference<InnerListExitAd>(this));
	}

	/**
	 * Working pool for one load: refilled from the config, then drained as ads are picked.
	 */
	private ArrayList<AdInfo> candidates = new ArrayList<AdInfo>();

	// Picks a candidate at random, weighted by each ad's weight
	private AdInfo pickRandomAd() {
		if (candidates == null || candidates.isEmpty()) {
			return null;
		}
		try {
			// The sum of weights picks the range. With weights 2 and 3, r falls in 0..4; the first
			// ad wins for r 0 to 1 and the second for r 2 to 4, and a zero-weight ad never wins.
			int totalWeight = 0;
			for (AdInfo adInfo : candidates) {
				totalWeight += adInfo.weight;
			}
			// With total weight zero, r stays 0, no cumulative weight exceeds it, and the first
			// candidate is returned after the loop.
			int r = 0;
			if (totalWeight > 0) {
				r = new Random().nextInt(totalWeight);
			}
			int cumulativeWeight = 0;
			for (AdInfo adInfo : candidates) {
				cumulativeWeight += adInfo.weight;
				if (r < cumulativeWeight) {
					return adInfo;
				}
			}
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("InnerListExitAd getRandomAdInfo: " + e.getMessage());
		}
		return candidates.get(0);
	}

	/**
	 * Resets loaded, then reports onError(0) when no ad survives and onLoaded otherwise. An
	 * empty config returns early with no callback.
	 */
	public void load() {
		loaded = false;
		ArrayList<AdInfo> adList = AdConfigManager.getInstance().getInnerAdList();
		if (adList == null || adList.isEmpty()) {
			// An empty config returns before anything is cleared, so the previous selection and
			// loaded flag reset stay as they are.
			return;
		}
		try {
			candidates.clear();
			// The pool holds its own references, so removing picks from it leaves the list
			// AdConfigManager returned untouched.
			candidates.addAll(adList);
			selectedAds.clear();
			LogHelper.i("退出列表广告，配置的列表数量：" + adCount);
			// Each picked ad leaves the pool, so none is chosen twice; with adCount 5 and 3
			// configured ads, the last two draws return null and only 3 are selected.
			for (int i = 0; i < adCount; i++) {
				AdInfo adInfo = pickRandomAd();
				LogHelper.i("退出列表广告，随机到的广告信息：" + adInfo + "，加入list");
				if (adInfo != null) {
					candidates.remove(adInfo);
					selectedAds.add(adInfo);
				}
			}
			if (selectedAds != null && !selectedAds.isEmpty()) {
				Iterator<AdInfo> iterator = selectedAds.iterator();
				while (iterator.hasNext()) {
					AdInfo adInfo = iterator.next();
					LogHelper.i("InnerListExitAd adId: " + adInfo.adId + " iconUrl: " + adInfo.iconUrl);
					// An ad whose cached icon file does not decode to a bitmap is dropped from the
					// selection through the iterator.
					File iconFile = AdFileCache.getFile(adInfo.iconUrl);
					Bitmap icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
					if (icon != null) {
						// Put by adId, replacing any earlier bitmap for the same id.
						iconBitmaps.put(adInfo.adId, icon);
					} else {
						iterator.remove();
					}
				}
			}
			if (selectedAds == null || selectedAds.isEmpty()) {
				if (listener != null) {
					listener.onError(0);
				}
			} else {
				// loaded is set only when at least one ad with a usable icon remains.
				loaded = true;
				if (listener != null) {
					listener.onLoaded();
				}
			}
		} catch (Throwable e) {
			// An exception is logged and tracked; whether loaded or a callback happened depends on
			// how far the steps got.
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("InnerListExitAd load: " + e.getMessage());
		}
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setListener(ExitAdListener listener) {
		this.listener = listener;
	}

	private WeakReference<Context> context;

	private String key;
	private ExitAdListener listener;
	private boolean loaded;
	/**
	 * Defaults to 0, which selects nothing, so load reports onError(0) unless a count is set
	 * first.
	 */
	private int adCount;
	private boolean showMore;
	private String affJson;

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public void setAffJson(String affJson) {
		this.affJson = affJson;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		try {
			Intent intent = new Intent(context.get(), InnerListExitAdActivity.class);
			// The new-task flag lets the start work from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the key is passed for the ads; the activity fetches the list and bitmaps from
			// this instance through getInstance.
			intent.putExtra("name", key);
			intent.putExtra("showMore", showMore);
			intent.putExtra("affJson", affJson);
			intent.putExtra("placement", placement);
			context.get().startActivity(intent);
		} catch (Exception e) {
			LogHelper.e(e.getMessage());
			TrackingHelper.build().error("InnerListExitAd show: " + e.getMessage());
		}
	}

	private String placement;

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public ExitAdListener getListener() {
		return listener;
	}

	/**
	 * Returns the live list, not a copy; the activity renders it directly.
	 */
	public ArrayList<AdInfo> getSelectedAds() {
		return selectedAds;
	}

	public Map<String, Bitmap> getIconBitmaps() {
		return iconBitmaps;
	}
}
