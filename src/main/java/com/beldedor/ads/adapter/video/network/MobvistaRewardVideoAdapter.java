/*
 * Adapts the Mobvista rewarded-video SDK to the RewardVideoAdapter contract, using one
 * MVRewardVideoHandler held by an Activity-bound singleton. If the handler is already ready, load
 * reports success at once. Otherwise load initializes the SDK with the app id and key from affInfo
 * and builds a fresh handler, whose listener reports the outcome later. The listener sends load
 * results to the stored LoadCallback and display events to the base class's rewardVideoListener.
 * setAffInfo must come before load or showAd, because both read affInfo.
 */
package com.beldedor.ads.adapter.video.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.LogHelper;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Map;

public class MobvistaRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private static MobvistaRewardVideoAdapter instance;
    /**
     * Replaced by each load that finds no ready ad. It stays null until the first such load, and
     * isAdReady treats null as not ready.
     */
    private MVRewardVideoHandler rewardVideoHandler;
    /**
     * Kept so the asynchronous listener can report to the caller of the latest load. Each load
     * overwrites it.
     */
    private LoadCallback loadCallback;

    private MobvistaRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Logs and returns null when the context is not an Activity. Once the instance exists, the
     * Activity passed on later calls replaces the held one, so a destroyed Activity is not used.
     */
    public static MobvistaRewardVideoAdapter getInstance(Context context) {
        if (context instanceof Activity) {
            if (instance == null) {
                synchronized (MobvistaRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new MobvistaRewardVideoAdapter(context);
                    }
                }
            }
            instance.context = context;
        } else {
            LogHelper.w("MobvistaRewardVideoAdapter getInstance: context is not activity", null);
            return null;
        }

        return instance;
    }

    @Override
    public boolean isAdReady() {
        if (rewardVideoHandler != null) {
            return rewardVideoHandler.isReady();
        }

        return false;
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            // Passes affInfo.showId to the handler's show. Nothing happens when the handler is not
            // ready.
            rewardVideoHandler.show(affInfo.showId);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.MOBVISTA.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        if (context != null && context instanceof Activity) {
            // A handler still ready from an earlier load is reused. The load time is refreshed,
            // which restarts isValid's cache window, and the callback fires synchronously.
            if (isAdReady()) {
                lastLoadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            } else {
                MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                Map<String, String> map = sdk.getMVConfigurationMap(affInfo.appId, affInfo.appKey);
                // applicationID is added to the SDK's configuration map only when the manifest
                // package name is non-empty.
                if (!TextUtils.isEmpty(BeldedorAdsSdk.getManifestPackageName())) {
                    map.put("applicationID", BeldedorAdsSdk.getManifestPackageName());
                }
                // The SDK gets the application context, but the handler below needs the Activity
                // itself, which the check above guarantees.
                sdk.init(map, context.getApplicationContext());

                rewardVideoHandler = new MVRewardVideoHandler((Activity) context, affInfo.placementId);
                rewardVideoHandler.setRewardVideoListener(mobvistaListener);
                rewardVideoHandler.load();
            }
        } else {
            LogHelper.w("MobvistaRewardVideoAdapter load: context is not activity", null);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    RewardVideoListener mobvistaListener = new RewardVideoListener() {
        public void onVideoLoadSuccess() {
            // Stamping the load time here is what lets isValid turn true, because isValid treats 0
            // as never loaded.
            lastLoadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        public void onVideoLoadFail() {
            if (loadCallback != null) {
                loadCallback.onError(0);
            }
        }

        public void onVideoAdClicked(String unitId) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClick();
            }
        }

        public void onShowFail(String error) {

        }

        public void onAdShow() {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdOpened();
            }
        }

        // The completion flag and the reward name and amount are not forwarded. Listeners learn
        // only that the ad closed.
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }
    };
}
