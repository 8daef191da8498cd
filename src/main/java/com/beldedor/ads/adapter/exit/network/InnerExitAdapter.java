/*
 * Loads a house exit ad in two hops. First, on the work thread, it fetches the icons (list) or
 * both orientation images (single) of every house ad from AdConfigManager into AdFileCache. Then,
 * on the main thread, it builds the matching ad object once and loads it. The ad reports back
 * through the ExitAdListener methods here: onLoaded and onError give the stored LoadCallback at
 * most one answer, and screen events pass on to the ExitListener under their exit names. isList
 * must see the same entry type at load, isLoaded and show.
 */
package com.beldedor.ads.adapter.exit.network;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.adapter.exit.inner.list.InnerListExitAd;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAd;
import com.beldedor.ads.cache.AdFileCache;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.tool.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house exit ad: the list screen (InnerListExitAd) when the entry's type is "list", else the
 * single image screen (InnerSingleExitAd). Loading first fetches the house ads' icons or images
 * into AdFileCache, where the ad reads them.
 */
public class InnerExitAdapter extends ExitAdapter implements ExitAdListener {

    private final Context context;
    private InnerListExitAd listAd;
    private InnerSingleExitAd singleAd;
    private LoadCallback loadCallback;

    public InnerExitAdapter(Context context) {
        // Only the application context is kept, so the adapter holds no activity.
        this.context = context.getApplicationContext();
    }

    private boolean isList() {
        return "list".equals(affInfo.type);
    }

    @Override
    public void load(LoadCallback callback) {
        // Replaces any earlier callback that has not been answered yet.
        loadCallback = callback;
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
                    if (isList()) {
                        AdFileCache.fetch(ad.iconUrl);
                    } else {
                        // The single screen needs both orientations; fetch skips a missing URL.
                        AdFileCache.fetch(ad.imgUrlH);
                        AdFileCache.fetch(ad.imgUrlV);
                    }
                }
                // Fetch blocks, so the ad is built and loaded only after every file has been
                // tried, back on the main thread.
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }
        }, 0);
    }

    private void loadAd() {
        if (isList()) {
            // Built on the first load and reused; the settings read here are not refreshed on
            // later loads.
            if (listAd == null) {
                listAd = new InnerListExitAd(context);
                listAd.setListener(this);
                listAd.setShowMore(affInfo.showMore);
                listAd.setAffJson(affInfo.info);
                listAd.setPlacement(placement);
                listAd.setAdCount(adCount());
            }
            listAd.load();
        } else {
            if (singleAd == null) {
                singleAd = new InnerSingleExitAd(context);
                singleAd.setListener(this);
                singleAd.setShowMore(affInfo.showMore);
                singleAd.setAffJson(affInfo.info);
                singleAd.setPlacement(placement);
            }
            singleAd.load();
        }
        // The ad reports synchronously; it reports nothing when the config has no house ads or
        // its load threw, and then the load has failed. After a report this does nothing.
        onError(0);
    }

    /**
     * The list's length, from the entry's "adCount".
     */
    private int adCount() {
        try {
            // A missing key gives 5, as does info that is not JSON: {"adCount":8} gives 8, {}
            // gives 5.
            return new JSONObject(affInfo.info).optInt("adCount", 5);
        } catch (JSONException e) {
            return 5;
        }
    }

    @Override
    public boolean isLoaded() {
        return isList() ? listAd != null && listAd.isLoaded() : singleAd != null && singleAd.isLoaded();
    }

    @Override
    public void show() {
        if (isList()) {
            listAd.show();
        } else {
            singleAd.show();
        }
    }

    @Override
    public void onLoaded() {
        // Set before answering, so isValid already counts from this load.
        loadedAt = System.currentTimeMillis();
        LoadCallback callback = loadCallback;
        // Cleared before the call, so a second report, such as the onError(0) after loadAd,
        // reaches no one.
        loadCallback = null;
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public void onError(int errorCode) {
        LoadCallback callback = loadCallback;
        loadCallback = null;
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onDisplayed() {
        if (listener != null) {
            listener.onDisplayed();
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * The ad's cancel, more and exit buttons map to onCancel, onClickMore and onExit of the exit
     * listener.
     */
    @Override
    public void onCancelClicked() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onMoreClicked() {
        if (listener != null) {
            listener.onClickMore();
        }
    }

    @Override
    public void onExitClicked() {
        if (listener != null) {
            listener.onExit();
        }
    }
}
