// Stand-in for the Unity Ads SDK: the callbacks of its placements.
package com.unity3d.ads.mediation;

import com.unity3d.ads.UnityAds;

/**
 * Declared whole here, while in Unity Ads it extends IUnityAdsListener.
 */
public interface IUnityAdsExtendedListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsClick(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                         UnityAds.PlacementState newState);
}
