package com.beldedor.ads.adapter.exit.inner;

/**
 * Events of a house ad (the exit list, the exit single ad and the inner interstitial). The three
 * button events exist only on the exit screens.
 */
public interface ExitAdListener {

    void onLoaded();

    void onError(int errorCode);

    void onClicked();

    void onDisplayed();

    void onClosed();

    /**
     * Empty defaults, so a listener for the inner interstitial needs only the first five methods.
     */
    default void onCancelClicked() {
    }

    default void onMoreClicked() {
    }

    default void onExitClicked() {
    }
}
