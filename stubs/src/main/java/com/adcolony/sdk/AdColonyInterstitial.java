// Stand-in for the AdColony SDK: a filled interstitial; it expires once shown or destroyed.
package com.adcolony.sdk;

import com.beldedor.stubs.StubControl;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    /** Opens the ad; the user's click and close come through StubControl. */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        AdColony.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                StubControl.showing(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClicked(AdColonyInterstitial.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(AdColonyInterstitial.this);
                    }
                });
            }
        });
        return true;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
