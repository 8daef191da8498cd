// Stand-in for the Appnext SDK: callback for when a load or show failed.
package com.appnext.core.callbacks;

public interface OnAdError {

    void adError(String error);
}
