/*
 * Adapts Vungle publisher ads through the VunglePub instance. On first use, load initializes the
 * SDK with affInfo.appId and the main and extra placement ids, then startLoad registers the event
 * listener and requests an ad. A placement that is already playable is reported at once. Load
 * results come from availability updates gated by loadRequested, while start and end events for
 * this placement go to eventForwardingListener. release detaches both the listener and the
 * forwarding target.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.tool.LogHelper;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.HashSet;
import java.util.Set;

public class VungleInterstitialAd extends InterstitialAdapter {
    private VunglePub vunglePub;
    private String appId;
    private String placementId;
    private LoadCallback loadCallback;
    /**
     * Set by startLoad and cleared by the first availability update for the placement, so only
     * updates that answer a request report a load result.
     */
    private boolean loadRequested = false;

    public VungleInterstitialAd() {
        this.vunglePub = VunglePub.getInstance();
    }

    @Override
    public boolean isReady() {
        // placementId is copied in load, so it is unset until the first load.
        return vunglePub!=null&&vunglePub.isAdPlayable(placementId);
    }

    @Override
    public void show() {
        if(isReady()){
            AdConfig config=vunglePub.getGlobalAdConfig();
            // The incentivized user id is set to null on the global config before playing.
            config.setIncentivizedUserId(null);
            vunglePub.playAd(placementId,config);
        }
    }

    @Override
    public void release() {
        eventForwardingListener =null;
        // Detaches the listener that startLoad added, so later availability and ad events no
        // longer reach this adapter.
        vunglePub.removeEventListeners(vungleAdEventListener);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return AdNetworkType.VUNGLE.getValue();
    }

    @Override
    public void load(LoadCallback loadCallback){
        this.loadCallback=loadCallback;
        this.appId = affInfo.appId;
        this.placementId = affInfo.placementId;
        // An empty id or "0" means no placement is configured, and the load returns without
        // calling the callback.
        if (TextUtils.isEmpty(placementId) || placementId.equals("0")) {
            LogHelper.w("VungleInterstitialAdapter 广告位为空，请检查配置参数");
            return;
        }
        try {
            // An initialized SDK with a playable ad skips the request and reports at once. An
            // initialized SDK without an ad goes straight to startLoad.
            if(vunglePub.isInitialized()&&isReady()) {
                loadedAt= System.currentTimeMillis();
                if(loadCallback!=null) loadCallback.onLoaded();
            }else {
                if (vunglePub.isInitialized()) {
                    startLoad();
                } else {
                    // Init receives every placement: the main id plus the comma-separated extras,
                    // trimmed and deduplicated by the set; e.g. main "A" with extras "B, A" gives
                    // {"A","B"}.
                    Set<String> placements = new HashSet<>();
                    placements.add(placementId);
                    String extraIds = affInfo.extraPlacementIds;
                    if (!TextUtils.isEmpty(extraIds)) {
                        String[] ids = extraIds.split(",");
                        for (String id : ids) {
                            placements.add(id.trim());
                        }
                    }
                    // startLoad runs only after init succeeds. On failure, the error goes to the
                    // callback stored at the start of this load.
                    vunglePub.init(BeldedorAdsSdk.getContext(), appId, placements.toArray(new String[]{}), new VungleInitListener() {
                        @Override
                        public void onSuccess() {
                            startLoad();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogHelper.w("VungleInterstitialAdapter 初始化失败，请检查配置参数");
                            if(loadCallback!=null) loadCallback.onError(0);
                        }
                    });
                }
            }
        }catch (Exception ignored){

        }
    }

    private void startLoad(){
        loadRequested = true;
        // The same listener object is added again on every startLoad.
        vunglePub.addEventListeners(new VungleAdEventListener[]{vungleAdEventListener});
        vunglePub.loadAd(placementId);
    }

    VungleAdEventListener vungleAdEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String id, boolean isComplete, boolean isCtaClicked) {
            // Only events for this placement are handled, and a CTA click is reported as a click
            // just before the close.
            if(id.equals(placementId)){
                if (eventForwardingListener != null) {
                    if(isCtaClicked)     eventForwardingListener.onClicked();
                    eventForwardingListener.onClosed();

                }
            }
        }

        @Override
        public void onAdStart(String id) {
            if(id.equals(placementId)){
                if(eventForwardingListener!=null)  eventForwardingListener.onDisplayed();
            }
        }

        @Override
        public void onUnableToPlayAd(String id, String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(String id, boolean isAdAvailable) {
            if (id.equals(placementId)) {
                // The first update after a request completes it and clears the flag, so a load
                // reports one result.
                if (loadRequested && isAdAvailable) {
                    loadRequested = false;
                    loadedAt= System.currentTimeMillis();
                    if(loadCallback!=null)  loadCallback.onLoaded();
                }

                if (loadRequested && !isAdAvailable) {
                    loadRequested = false;
                    if(loadCallback!=null)  loadCallback.onError(0);
                }
            }
        }
    };
}
