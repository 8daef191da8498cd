// Stand-in for the Appnext SDK: callback for when the ad left the screen.
package com.appnext.core.callbacks;

public interface OnAdClosed {

    void onAdClosed();
}
