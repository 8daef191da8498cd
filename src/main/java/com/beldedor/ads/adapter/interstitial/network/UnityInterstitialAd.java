/*
 * Adapts Unity Ads interstitials, which are addressed by placement id through static UnityAds
 * calls. getInstance accepts only an Activity. A load without a ready placement calls initialize
 * with affInfo.appKey and this adapter's listener, and a later load reports at once if the
 * placement is ready. Listener callbacks are filtered to affInfo.placementId before they stamp
 * loadedAt, report the load, or forward display, click and close.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.tool.LogHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityInterstitialAd extends InterstitialAdapter {
    private Context context;
    private LoadCallback loadCallback;
    private String placementId;
    private boolean initialized = false;

    private UnityInterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Returns null unless the context is an Activity, because show and initialize cast it.
     */
    public static UnityInterstitialAd getInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.w("UnityInterstitialAdapter instance: context is not activity", null);
            return null;
        }
        return new UnityInterstitialAd(context);
    }

    @Override
    public boolean isReady() {
        // Readiness is asked of the SDK per placement, so it follows affInfo.placementId as it
        // stands at the time of the call.
        return UnityAds.isReady(affInfo.placementId);
    }

    @Override
    public void show() {
        if(isReady()){
            UnityAds.show((Activity) context, affInfo.placementId);
        }
    }


    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return AdNetworkType.UNITY.getValue();
    }

    @Override
    public void release() {

    }

    @Override
    public void load( LoadCallback loadCallback) {
        placementId = affInfo.placementId;

        if (!(context instanceof Activity)) {
            LogHelper.w("UnityInterstitialAdapter load: context is not activity", null);
            return;
        }
        // An empty id or "0" counts as unconfigured. The method returns before the callback is
        // stored, so the previous callback stays in place and none is called.
        if (TextUtils.isEmpty(placementId) || placementId.equals("0")) {
            LogHelper.w("UnityInterstitialAdapter 广告位为空，请检查配置参数");
            return;
        }
        this.loadCallback=loadCallback;
        // If no ad is ready, initialize is called again even when it ran before, and completion
        // then arrives through onUnityAdsReady.
        if(initialized&&isReady()){
            loadedAt=System.currentTimeMillis();
            if (loadCallback!=null)  loadCallback.onLoaded();
        }else {
            UnityAds.initialize((Activity) context, affInfo.appKey, unityAdsListener);
            // Set right after the call rather than on a success event, so it only records that
            // initialize was requested.
            initialized=true;
        }
    }

    IUnityAdsExtendedListener unityAdsListener =new IUnityAdsExtendedListener() {

        @Override
        public void onUnityAdsReady(String placementId) {
            // Events for any other placement id are ignored; e.g. a ready event for "video" while
            // affInfo.placementId is "rewarded" calls nothing.
            if (placementId.equals(affInfo.placementId)) {
                loadedAt=System.currentTimeMillis();
                if (loadCallback!=null)  loadCallback.onLoaded();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (placementId.equals(affInfo.placementId)) {
                if (eventForwardingListener != null) eventForwardingListener.onDisplayed();
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (placementId.equals(affInfo.placementId)) {
                if (eventForwardingListener != null) eventForwardingListener.onClicked();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Close is forwarded whatever the finish state is.
            if (placementId.equals(affInfo.placementId)) {
                if (eventForwardingListener != null) eventForwardingListener.onClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // The message is error text, not a placement id, so any error fails the pending load.
            if(loadCallback!=null) loadCallback.onError(0);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    };
}
