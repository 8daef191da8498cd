// Stand-in for the AppLovin SDK: one served ad.
package com.applovin.sdk;

public class AppLovinAd {
}
