/*
 * Callbacks that ExitAdWrapper forwards from the exit ad adapter to the app.
 */
package com.beldedor.ads.wrapper.exit;

/**
 * 退出广告监听器
 */
public interface BeldedorExitAdListener {

    void onCancel();

    void onClickedMore();

    void onClicked();

    void onExit();

    void onDisplayed();
}
