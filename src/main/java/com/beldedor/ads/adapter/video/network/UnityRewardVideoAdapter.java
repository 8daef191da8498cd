/*
 * Runs Unity Ads rewarded video for one placement through an Activity-bound singleton. On the
 * first load with a usable placement id, the SDK is initialized with the game id from
 * affInfo.appKey. On later loads, success is reported at once if the placement is ready; otherwise
 * the SDK is initialized again. A single listener filters SDK events by affInfo.placementId and
 * forwards them to the stored LoadCallback or to the base class's rewardVideoListener. Readiness
 * checks and showing go straight to the static UnityAds API.
 */
package com.beldedor.ads.adapter.video.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.LogHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private static UnityRewardVideoAdapter instance;
    /**
     * Copied from affInfo on each load. isAdReady and the listener read affInfo.placementId
     * directly instead.
     */
    private String placementId;
    /**
     * Set as soon as initialize has been called, not when initialization has succeeded.
     */
    private boolean initialized = false;
    private LoadCallback loadCallback;

    private UnityRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Logs and returns null for a non-Activity context. Otherwise the latest Activity replaces the
     * held one, so a destroyed Activity is not used.
     */
    public static UnityRewardVideoAdapter getInstance(Context context) {
        if (context instanceof Activity) {
            if (instance == null) {
                synchronized (UnityRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new UnityRewardVideoAdapter(context);
                    }
                }
            }
            instance.context = context;
        } else {
            LogHelper.w("UnityRewardVideoAdapter getInstance: context is not activity", null);
            return null;
        }

        return instance;
    }

    @Override
    public boolean isAdReady() {
        // Reads affInfo directly, so setAffInfo must come before any readiness check, including
        // the one inside isValid.
        return UnityAds.isReady(affInfo.placementId);
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            UnityAds.show((Activity)context, affInfo.placementId);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.UNITY.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        placementId = affInfo.placementId;

        if (context instanceof Activity) {
            // An empty id or the literal "0" counts as unset. The load logs a warning and returns
            // without calling the callback, so the caller gets neither success nor error.
            if (TextUtils.isEmpty(placementId) || placementId.equals("0")) {
                LogHelper.w("UnityRewardVideoAdapter 广告位为空，请检查配置参数");
                return;
            }

            // Stored only after the id check, so a rejected load leaves the previous callback in
            // place.
            this.loadCallback = loadCallback;
            // Before the first initialize, readiness is not consulted at all. After that, a
            // placement that is not ready falls through to initialize again.
            if (initialized && isAdReady()) {
                lastLoadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            } else {
                // Initializing the SDK triggers loading; readiness is reported through the listener
                UnityAds.initialize((Activity)context, affInfo.appKey, this.unityListener);
                initialized = true;
            }
        } else {
            LogHelper.w("UnityRewardVideoAdapter getInstance: context is not activity", null);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    IUnityAdsExtendedListener unityListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // The SDK reports events for every placement. Only readiness of the configured
            // placement counts as this adapter's load success.
            if (placementId.equals(affInfo.placementId)) {
                lastLoadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (placementId.equals(affInfo.placementId) && rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (placementId.equals(affInfo.placementId)) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdOpened();
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // The finish state is not passed on, so a skipped view and a completed view both
            // surface only as a close.
            if (placementId.equals(affInfo.placementId) && rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // The message is error text, not a placement id, so any SDK error, including one
            // during show, goes to the load callback as code 0.
            if (loadCallback != null) {
                loadCallback.onError(0);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    };
}
