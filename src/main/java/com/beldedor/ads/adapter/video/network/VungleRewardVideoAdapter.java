/*
 * Adapts the Vungle publisher SDK to RewardVideoAdapter for one placement, read from affInfo on
 * each load. load takes one of three paths. If the SDK is initialized and the placement is
 * playable, it reports success at once. If the SDK is initialized but the ad is not playable, it
 * requests an ad. If the SDK is not initialized, it initializes with the main and extra placement
 * ids and requests the ad from the init success callback. Load results arrive later through
 * onAdAvailabilityUpdate, gated by the loading flag. Playback events arrive through onAdStart and
 * onAdEnd.
 */
package com.beldedor.ads.adapter.video.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.tool.LogHelper;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.HashSet;
import java.util.Set;

public class VungleRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private static VungleRewardVideoAdapter instance;
    /**
     * One shared SDK object, obtained when the adapter is constructed and used by every method.
     */
    private VunglePub vunglePub = VunglePub.getInstance();
    private String appId;
    private String placementId;
    private LoadCallback loadCallback;
    /**
     * True from an ad request until the next availability update for this placement. It keeps
     * availability changes this adapter did not ask for away from the load callback.
     */
    private boolean loading = false;

    private VungleRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Any context is accepted. The first call's context is the one later passed to SDK init.
     */
    public static VungleRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (VungleRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new VungleRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isAdReady() {
        // placementId is set by load, so this reflects the placement of the most recent load.
        return vunglePub != null && vunglePub.isAdPlayable(placementId);
    }

    @Override
    public void showAd() {
        if (isAdReady()) {
            AdConfig adConfig = vunglePub.getGlobalAdConfig();
            // Every play uses the SDK's global ad config with this fixed incentivized user id.
            adConfig.setIncentivizedUserId("publisher.example");
            vunglePub.playAd(placementId, adConfig);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public String getType() {
        return AdNetworkType.VUNGLE.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        appId = affInfo.appId;
        placementId = affInfo.placementId;

        // An empty id or "0" is treated as unset. The load returns after a warning, and the
        // callback is never called.
        if (TextUtils.isEmpty(placementId) || placementId.equals("0")) {
            LogHelper.w("VungleRewardVideoAdapter 广告位为空，请检查配置参数");
            return;
        }
        try {
            // The ad is already playable, so the load time is refreshed to restart isValid's cache
            // window, and the callback fires synchronously.
            if (vunglePub.isInitialized() && isAdReady()) {
                lastLoadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            } else if (vunglePub.isInitialized()) {
                loadAd();
            } else {
                // The SDK is initialized with the main placement plus any extra comma-separated ones
                Set<String> placementIds = new HashSet<>();
                placementIds.add(placementId);

                String extraPlacementIds = affInfo.extraPlacementIds;
                if (!TextUtils.isEmpty(extraPlacementIds)) {
                    // For example, "b, c" splits into "b" and " c", which are trimmed to "b" and
                    // "c". The set drops duplicates, so repeating the main id adds nothing.
                    String[] placements = extraPlacementIds.split(",");
                    for (String extraId : placements) {
                        placementIds.add(extraId.trim());
                    }
                }

                // Init is asynchronous, so the ad request happens only when onSuccess arrives.
                vunglePub.init(context, appId, placementIds.toArray(new String[0]), new VungleInitListener() {
                    @Override
                    public void onSuccess() {
                        loadAd();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Initialization failure fails the load, with code 0.
                        LogHelper.w("VungleRewardVideoAdapter 初始化失败，请检查配置参数");
                        if (VungleRewardVideoAdapter.this.loadCallback != null) {
                            VungleRewardVideoAdapter.this.loadCallback.onError(0);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void loadAd() {
        loading = true;
        // The listener is added on every request, so the SDK receives the same listener object
        // each time.
        vunglePub.addEventListeners(adEventListener);
        vunglePub.loadAd(placementId);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    VungleAdEventListener adEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (placementReferenceId.equals(placementId) && rewardVideoListener != null) {
                // A call-to-action click is reported as a click just before the close. Whether the
                // view was successful is not forwarded.
                if (wasCallToActionClicked) {
                    rewardVideoListener.onRewardedVideoAdClick();
                }
                rewardVideoListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            if (placementReferenceId.equals(placementId)) {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onRewardedVideoAdOpened();
                }
            }
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            // The parameter shadows the field, so the configured id is reached through the outer
            // instance.
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId)) {
                // Only report the result of a load that this adapter started
                if (loading && isAdAvailable) {
                    loading = false;
                    lastLoadTime = System.currentTimeMillis();
                    if (loadCallback != null) {
                        loadCallback.onLoaded();
                    }
                }

                // An update saying no ad is available ends a pending load with an error, code 0.
                // Outside a pending load, such updates are ignored.
                if (loading && !isAdAvailable) {
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError(0);
                    }
                }
            }
        }
    };
}
