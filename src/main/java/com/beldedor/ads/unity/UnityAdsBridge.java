/*
 * Connects the Unity game to the exit ad. The game side sets the activity and the callback, init
 * creates the exit ad wrapper and starts its load, and onBackPressed either shows the ad or quits.
 * Each exit ad event goes to Unity as a named message tagged with the placement "exit_ads", and
 * onExit also finishes the activity. A single shared instance holds this state.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;
import com.beldedor.ads.wrapper.exit.ExitAdWrapper;

/**
 * 插件侧退出广告实现：返回键时展示退出广告，没有可展示的广告时直接退出游戏。
 */
public class UnityAdsBridge implements BeldedorExitAdListener {

	private static final String PLACE_ID = "exit_ads";

	private static UnityAdsBridge instance = null;

	private Activity activity;
	private PolyProxyCallback unityCallback;
	private BeldedorInnerExitWrapper exitWrapper;

	public static UnityAdsBridge getInstance() {
		synchronized (UnityAdsBridge.class) {
			if (instance == null) {
				instance = new UnityAdsBridge();
			}
		}
		return instance;
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void setUnityCallback(PolyProxyCallback callback) {
		unityCallback = callback;
	}

	protected void init() {
		// The null check on exitWrapper makes init act only once. A call before setActivity does
		// nothing, so setActivity has to come first.
		if (activity != null && exitWrapper == null) {
			exitWrapper = new BeldedorInnerExitWrapper(activity);
			exitWrapper.setBeldedorExitAdListener(this);
			// 预先peek，让退出广告开始加载
			exitWrapper.isReady();
		}
	}

	protected void onBackPressed() {
		if (activity == null) {
			return;
		}
		// The ready check and the show are posted to the main thread, whatever thread calls
		// onBackPressed.
		Helper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (exitWrapper != null && exitWrapper.isReady()) {
					PolyProxy.logi("exit ===>", "onBackPressed show exit ad");
					exitWrapper.show();
				} else {
					PolyProxy.logi("exit ===>", "onBackPressed no exit ad, quit");
					// With no ready ad, back quits through the same path as the ad's own exit, so
					// Unity receives "exit_didexit" in both cases.
					onExit();
				}
			}
		});
	}

	private void send(String function, String message) {
		// Until setUnityCallback is called, events are dropped.
		if (unityCallback != null) {
			unityCallback.invokeUnitySendMessage(function, message, PLACE_ID);
		}
	}

	@Override
	public void onCancel() {
		send("exit_didcancel", "Exit Ad onCancel()");
	}

	@Override
	public void onClickedMore() {
		send("exit_didclickmore", "Exit Ad onClickedMore()");
	}

	@Override
	public void onClicked() {
		send("exit_didclick", "Exit Ad onClicked()");
	}

	@Override
	public void onExit() {
		send("exit_didexit", "Exit Ad onExit()");
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onDisplayed() {
		send("exit_didshow", "Exit Ad onDisplayed()");
	}

	/**
	 * This subclass exists only to create the exit ad here and adds nothing to ExitAdWrapper.
	 */
	private static class BeldedorInnerExitWrapper extends ExitAdWrapper {

		BeldedorInnerExitWrapper(Context context) {
			super(context);
		}
	}
}
