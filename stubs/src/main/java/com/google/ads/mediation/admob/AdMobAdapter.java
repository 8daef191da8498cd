// Stand-in for the AdMob SDK: the class that keys the AdMob network extras of an ad request.
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the AdMob adapter class.
 */
public final class AdMobAdapter {
}
