package com.beldedor.ads.unity;

/**
 * Hands one event of a bridge to the Unity game.
 */
public interface PolyProxyCallback {

    /**
     * The exit bridge always passes its PLACE_ID as cpadsid.
     */
    void invokeUnitySendMessage(String function, String message, String cpadsid);
}
