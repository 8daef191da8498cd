// Stand-in for the Appnext SDK: callback for when an ad arrived.
package com.appnext.core.callbacks;

public interface OnAdLoaded {

    void adLoaded();
}
