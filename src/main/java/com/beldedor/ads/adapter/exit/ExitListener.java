package com.beldedor.ads.adapter.exit;

/**
 * Events of an exit ad adapter, forwarded by ExitAdWrapper to the app's BeldedorExitAdListener.
 */
public interface ExitListener {

    void onCancel();

    void onClickMore();

    void onClicked();

    void onClosed();

    void onDisplayed();

    void onExit();
}
