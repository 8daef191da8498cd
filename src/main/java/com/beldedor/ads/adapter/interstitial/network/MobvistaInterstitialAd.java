/*
 * Wraps the Mobvista reward-video handler as an interstitial. getInstance accepts only an Activity
 * context. load either reports an already ready handler at once, or initializes the SDK with
 * affInfo's app id and key and builds a new handler for affInfo.placementId. The handler's
 * listener stamps loadedAt and reports to the most recently stored LoadCallback, and forwards
 * display, click and close events to eventForwardingListener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.tool.LogHelper;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Map;

public class MobvistaInterstitialAd extends InterstitialAdapter {
    private MVRewardVideoHandler rewardVideoHandler;
    private Context context;
    private LoadCallback loadCallback;

   private MobvistaInterstitialAd(Context context) {
       this.context=context;
    }


    /**
     * Returns null for any non-Activity context, because load casts the context to Activity to
     * build the handler.
     */
    public static MobvistaInterstitialAd getInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.w("MobvistaInterstitialAdapter getInstance: context is not activity", null);
            return null;
        }

        return new MobvistaInterstitialAd(context);
    }

    @Override
    public boolean isReady() {
        // False until load has created a handler.
        return rewardVideoHandler!=null&&rewardVideoHandler.isReady();
    }

    @Override
    public void show() {
        if(isReady()){
            // Passes affInfo.showId to the handler. Nothing happens if no ad is ready.
            rewardVideoHandler.show(affInfo.showId);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return AdNetworkType.MOBVISTA.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // Stored before the context check, so a rejected load still replaces the earlier callback.
        this.loadCallback=loadCallback;
       if(context==null||!(context instanceof Activity)){
           LogHelper.w("MobvistaInterstitialAdapter load: context is not activity", null);
           return;
       }
       // A handler that already holds an ad is reused: the callback fires synchronously, and
       // loadedAt is refreshed so isValid restarts the cache window.
       if(isReady()) {
           loadedAt = System.currentTimeMillis();
           if (loadCallback != null) loadCallback.onLoaded();
       }else{
           MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
           Map<String, String> map = sdk.getMVConfigurationMap(affInfo.appId, affInfo.appKey);
           // When the manifest package name is set, it is added to the SDK configuration under
           // "applicationID".
           if(!TextUtils.isEmpty(BeldedorAdsSdk.getManifestPackageName())){
               map.put("applicationID",BeldedorAdsSdk.getManifestPackageName());
           }
           sdk.init(map, context.getApplicationContext());
           // Each fresh load replaces the previous handler, and the listener is attached before
           // load() so the result callbacks reach this adapter.
           rewardVideoHandler = new MVRewardVideoHandler((Activity)context, affInfo.placementId);
           rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
           rewardVideoHandler.load();
       }
    }

    RewardVideoListener rewardVideoListener =new RewardVideoListener() {
        @Override
        public void onShowFail(String msg) {

        }

        @Override
        public void onVideoAdClicked(String unitId) {
            if (eventForwardingListener != null) eventForwardingListener.onClicked();
        }

        // Failure is reported with code 0, since this callback carries no reason.
        @Override
        public void onVideoLoadFail() {
            if(loadCallback!=null) loadCallback.onError(0);
        }

        @Override
        public void onVideoLoadSuccess() {
            loadedAt=System.currentTimeMillis();
            if (loadCallback!=null)  loadCallback.onLoaded();
        }

        @Override
        public void onAdShow() {
            if (eventForwardingListener != null) eventForwardingListener.onDisplayed();
        }

        // Close is forwarded however much of the video was watched, and the reward arguments are
        // ignored.
        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            if (eventForwardingListener != null)eventForwardingListener.onClosed();
        }
    };
}
