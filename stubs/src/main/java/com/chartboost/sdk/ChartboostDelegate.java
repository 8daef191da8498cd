// Stand-in for the Chartboost SDK: the events of the SDK start and of its rewarded videos.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Lacks Chartboost's didCompleteRewardedVideo reward callback.
 */
public abstract class ChartboostDelegate {

    public void didInitialize() {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }
}
