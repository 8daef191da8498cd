// Stand-in for the Appnext SDK: callback for when the ad went on screen.
package com.appnext.core.callbacks;

public interface OnAdOpened {

    void adOpened();
}
