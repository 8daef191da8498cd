// Stand-in for the AdMob SDK: the reward a watched rewarded video earns.
package com.google.android.gms.ads.reward;

/**
 * Lacks AdMob's getType and getAmount.
 */
public interface RewardItem {
}
