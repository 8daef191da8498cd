/*
 * Reports how one ad load ended: onLoaded on success, or onError with the network's code.
 */
package com.beldedor.ads.adapter;

public interface LoadCallback {

    void onLoaded();

    void onError(int errorCode);
}
