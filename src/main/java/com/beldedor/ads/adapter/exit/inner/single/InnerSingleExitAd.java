/*
 * Holds one exit ad drawn from the AdConfigManager inner ad list. load picks a weighted-random
 * entry, decodes its vertical and horizontal images from AdFileCache and reports the outcome to an
 * ExitAdListener. show starts InnerSingleExitAdActivity with this instance's key. The activity
 * finds the instance again through the static instanceMap, reads its listener, ad info and
 * bitmaps, and calls load again when it is destroyed. The listener must be set before load,
 * because loaded becomes true only when a listener receives onLoaded.
 */
package com.beldedor.ads.adapter.exit.inner.single;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class InnerSingleExitAd {

    /**
     * Held weakly so this object does not keep the context alive; show needs the context to still
     * be reachable.
     */
    private WeakReference<Context> contextRef;

    private AdInfo adInfo;
    private Bitmap verticalBitmap;
    private Bitmap horizontalBitmap;

    private boolean showMore;
    private String affJson;
    private String placement;
    private boolean loaded;
    private ExitAdListener listener;

    /**
     * Shared by every instance and keyed by a random UUID per object; weak values let an instance
     * be collected, after which its key resolves to null.
     */
    private static HashMap<String, WeakReference<InnerSingleExitAd>> instanceMap = new HashMap<>();
    private String instanceKey;

    /**
     * An unknown name makes get(name) return null, so the chained call throws and the error is
     * logged and tracked before null is returned; a key whose instance was collected returns null
     * without logging.
     */
    public static InnerSingleExitAd getInstance(String name) {
        InnerSingleExitAd instance = null;
        try {
            instance = instanceMap.get(name).get();
        } catch (Throwable e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd getInstance: " + e.getMessage());
        }
        return instance;
    }

    public InnerSingleExitAd(Context context) {
        contextRef = new WeakReference<>(context);
        instanceKey = UUID.randomUUID().toString();
        if (null == instanceMap) {
            instanceMap = new HashMap<>();
        }
        instanceMap.put(instanceKey, new WeakReference<>(this));
    }

    /**
     * Weighted pick. For example, weights 1, 3 and 6 give a total of 10, so selectNum is in 0..9
     * and the cumulative bounds are 1, 4 and 10: 0 selects the first ad, 1 to 3 the second and 4
     * to 9 the third, so a zero-weight ad is never selected. If the total is 0 or less, nothing
     * matches and the first entry is returned.
     */
    private AdInfo getRandomAdInfo() {
        ArrayList<AdInfo> exitList = AdConfigManager.getInstance().getInnerAdList();
        if (exitList == null || exitList.isEmpty()) {
            return null;
        }
        try {
            int totalProbability = 0;
            for (AdInfo info : exitList) {
                totalProbability = totalProbability + info.weight; //计算总概率
            }
            int selectNum = 0;
            if (totalProbability > 0) {
                selectNum = new Random().nextInt(totalProbability); // 如果有效概率总值大于0，取一个随机数
            }
            int curPro = 0;
            for (AdInfo ai : exitList) {
                curPro = curPro + ai.weight;
                if (selectNum < curPro) { // 取到的随机数小于当前累计概率，命中目标广告
                    return ai;
                }
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd getRandomAdInfo: " + e.getMessage());
        }
        // Also reached after an exception caught during the pick.
        return exitList.get(0);
    }

    public void load() {
        // Cleared first so a reload that fails or has no listener leaves isLoaded false.
        loaded = false;
        try {
            adInfo = getRandomAdInfo();
            LogHelper.i("退出大图广告，随机到的广告信息：" + adInfo);
            if (adInfo != null) {
                LogHelper.i("InnerSingleExitAd imgUrlH: " + adInfo.imgUrlH + " imgUrlV: " + adInfo.imgUrlV);
                // decodeFile returns null when the cached file is missing or cannot be decoded,
                // which sends the load down the onError(0) branch below.
                verticalBitmap = BitmapFactory.decodeFile(AdFileCache.getFile(adInfo.imgUrlV).getAbsolutePath());
                horizontalBitmap = BitmapFactory.decodeFile(AdFileCache.getFile(adInfo.imgUrlH).getAbsolutePath());
            }
            // Both orientations must decode, since the activity picks one by the current
            // orientation; without a listener neither branch reports anything and loaded stays
            // false.
            if (adInfo != null && horizontalBitmap != null && verticalBitmap != null) {
                if (listener != null) {
                    loaded = true;
                    listener.onLoaded();
                }
            } else {
                if (listener != null) {
                    listener.onError(0);
                }
            }
        } catch (Throwable e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd load: " + e.getMessage());
        }
    }

    public void setListener(ExitAdListener listener) {
        this.listener = listener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The activity reads this instance through the static map, so the next ad is loaded only when
     * the activity closes and the screen shows the ad that was loaded.
     */
    public void show() {
        try {
            Intent intent = new Intent(contextRef.get(), InnerSingleExitAdActivity.class);
            // Needed because the stored context may not be an Activity, and starting an activity
            // from any other kind of context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity looks this instance up by this key through getInstance; the other
            // extras carry settings for which this class has no getters.
            intent.putExtra("name", instanceKey);
            intent.putExtra("showMore", showMore);
            intent.putExtra("affJson", affJson);
            intent.putExtra("placement", placement);
            contextRef.get().startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd show: " + e.getMessage());
        }
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public ExitAdListener getListener() {
        return listener;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public Bitmap getVerticalBitmap() {
        return verticalBitmap;
    }

    public Bitmap getHorizontalBitmap() {
        return horizontalBitmap;
    }

    /**
     * Drops the ad: it reports nothing more and is no longer loaded.
     */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
