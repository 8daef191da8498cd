// Stand-in for the Appnext SDK: callback for when the user clicked the ad.
package com.appnext.core.callbacks;

public interface OnAdClicked {

    void adClicked();
}
