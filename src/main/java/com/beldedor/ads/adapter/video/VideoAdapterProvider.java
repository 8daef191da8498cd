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

/**
 * Maps a network name to the rewarded-video adapter singleton for that network.
 */
public class VideoAdapterProvider  extends AdapterFactory{

    /**
     * Returns the adapter whose AdNetworkType name equals adType and whose AdClassChecker check
     * passes, or null if none match. adType must not be null, because equals is called on it. The
     * AdColony, Chartboost and IronSource getInstance methods also return null when context is not
     * an Activity, so a null result does not always mean an unknown name.
     */
    public RewardVideoAdapter selectAdapter(Context context, String adType) {
        if (adType.equals(AdNetworkType.ADMOB.getName()) && AdClassChecker.checkAdmobAds()) {
            return AdMobRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.ADCOLONY.getName()) && AdClassChecker.checkAdcolonyAds()) {
            return AdColonyRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.MOBVISTA.getName()) && AdClassChecker.checkMobvistaAds()) {
            return MobvistaRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.VUNGLE.getName()) && AdClassChecker.checkVungleAds()) {
            return VungleRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.UNITY.getName()) && AdClassChecker.checkUnityAds()) {
            return UnityRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.APPNEXT.getName()) && AdClassChecker.checkAppnextAds()) {
            return AppnextRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.APPLOVIN.getName()) && AdClassChecker.checkApplovinAds()) {
            return AppLovinRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.CHARTBOOST.getName()) && AdClassChecker.checkChartboostAds()) {
            return ChartboostRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.PLAYABLEADS.getName()) && AdClassChecker.checkPlayableAds()) {
            return PlayableRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.FACEBOOK.getName()) && AdClassChecker.checkFacebookVideoAds()) {
            return FacebookRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.IRONSOURCE.getName()) && AdClassChecker.checkIronsourceAds()) {
            return IronSourceRewardVideoAdapter.getInstance(context);
        } else if (adType.equals(AdNetworkType.VK.getName()) && AdClassChecker.checkVkAds()) {
            // The VK name is served by the MyTarget adapter.
            return MyTargetRewardVideoAdapter.getInstance(context);
        }
        return null;
    }

    @Override
    public BaseAdAdapter getAdapter(Context context, String adType) {
        return selectAdapter(context, adType);
    }
}
