/*
 * Opens the one-key share dialog on the current Unity activity with the given title, text, image
 * path and URL, and relays its result to the "TJSDK" object. Each callback sends
 * "event|cbKey|platform|action|..." to TJShareSDK_OnShareResult. The platform, the result map and
 * the throwable are turned into text by string concatenation.
 */
package com.tj.sdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class TJShareSDK
{
	/**
	 * cbKey is final so the anonymous listener can capture it and tag every result with it.
	 */
	public void Share(final String cbKey, String title, String text, String image, String url)
	{
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		oks.setText(text);
		oks.setImagePath(image);
		oks.setUrl(url);

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				UnityPlayer.UnitySendMessage("TJSDK", "TJShareSDK_OnShareResult", "onComplete|" + cbKey + "|" + platform + "|" + action + "|" + hashMap);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				UnityPlayer.UnitySendMessage("TJSDK", "TJShareSDK_OnShareResult", "onError|" + cbKey + "|" + platform + "|" + action + "|" + throwable);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				UnityPlayer.UnitySendMessage("TJSDK", "TJShareSDK_OnShareResult", "onCancel|" + cbKey + "|" + platform + "|" + action);
			}
		});

		oks.show(UnityPlayer.currentActivity);
	}
}
