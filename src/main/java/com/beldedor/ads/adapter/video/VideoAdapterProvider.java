/*
 * Maps an ad network name to the shared reward-video adapter for that network, and also serves it
 * through the generic AdapterFactory entry point. createAdapter forwards to selectAdapter.
 * selectAdapter compares the name with each AdNetworkType value in turn and requires the matching
 * AdClassChecker check to pass before it asks that adapter class for its single instance. When
 * nothing matches, null comes back, so callers of either method must handle a missing adapter.
 */
package com.beldedor.ads.adapter.video;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.video.network.AdColonyRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.AdMobRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.AppLovinRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.AppnextRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.ChartboostRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.FacebookRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.IronSourceRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.MobvistaRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.MyTargetRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.PlayableRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.RewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.UnityRewardVideoAdapter;
import com.beldedor.ads.adapter.video.network.VungleRewardVideoAdapter;
import com.beldedor.ads.helper.AdClassChecker;

public class VideoAdapterProvider  extends AdapterFactory{

    /**
     * Branches are tried in order, and the first whose type string equals adType and whose checker
     * returns true wins. adType must not be null, because equals is called on it. The AdColony,
     * Chartboost and IronSource getInstance calls return null for a non-Activity context, so a
     * matching type can still yield null. The VK type is served by the MyTarget adapter.
     */
    public RewardVideoAdapter selectAdapter(Context context, String adType) {
        if (adType.equals(AdNetworkType.ADMOB.getValue()) && AdClassChecker.checkAdmobAds()) {
            return AdMobRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.ADCOLONY.getValue()) && AdClassChecker.checkAdcolonyAds()) {
            return AdColonyRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.MOBVISTA.getValue()) && AdClassChecker.checkMobvistaAds()) {
            return MobvistaRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.VUNGLE.getValue()) && AdClassChecker.checkVungleAds()) {
            return VungleRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.UNITY.getValue()) && AdClassChecker.checkUnityAds()) {
            return UnityRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.APPNEXT.getValue()) && AdClassChecker.checkAppnextAds()) {
            return AppnextRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.APPLOVIN.getValue()) && AdClassChecker.checkApplovinAds()) {
            return AppLovinRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.CHARTBOOST.getValue()) && AdClassChecker.checkChartboostAds()) {
            return ChartboostRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.PLAYABLEADS.getValue()) && AdClassChecker.checkPlayableAds()) {
            return PlayableRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.FACEBOOK.getValue()) && AdClassChecker.checkFacebookVideoAds()) {
            return FacebookRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.IRONSOURCE.getValue()) && AdClassChecker.checkIronsourceAds()) {
            return IronSourceRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.VK.getValue()) && AdClassChecker.checkVkAds()) {
            return MyTargetRewardVideoAdapter.getInstance(context);
        }
        // Reached for an unknown type, or for a known type whose checker returned false.
        return null;
    }

    /**
     * Widens the RewardVideoAdapter result to BaseAdAdapter; a null from selectAdapter passes
     * straight through.
     */
    @Override
    public BaseAdAdapter createAdapter(Context context, String adType) {
        return selectAdapter(context, adType);
    }
}
