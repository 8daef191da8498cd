// Stand-in for the AppLovin SDK: a click on the ad on screen.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
