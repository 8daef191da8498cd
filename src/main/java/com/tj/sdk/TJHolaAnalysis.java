/*
 * Thin instance wrapper that forwards login, payment and event logging calls from Unity to
 * third-party account, payment and analytics libraries. Each call passes the current Unity
 * activity and the player id set by SetPlayer. Init must be called first because it publishes the
 * instance that the billing activity uses.
 */
package com.tj.sdk;

import android.os.Environment;
import android.util.Log;

import com.hola.account.HolaLogin;
import com.hola.pay.HolaPay;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.ChannelS;
import com.unity3d.player.UnityPlayer;

public class TJHolaAnalysis
{
	public static TJHolaAnalysis Instance;
	/**
	 * Stays null until SetPlayer is called, and is passed as is to the login and payment calls.
	 */
	String PlayerId = null;

	public void Init()
	{
		Instance = this;
		// Turns on debug mode in the channel library and logs a debug path on external storage
		// under the "unity" tag.
		ChannelS.getInstance().setDebug(true);

		Log.v("unity", Environment.getExternalStorageDirectory() + "/hola_analysis_debug");
	}

	public void SetPlayer(String playerId)
	{
		PlayerId = playerId;
	}

	public void GuestLogin()
	{
		HolaLogin.guestLogin(UnityPlayer.currentActivity, PlayerId);
	}

	public void FacebookLogin(String openId, String openToken)
	{
		HolaLogin.facebookLogin(UnityPlayer.currentActivity, PlayerId, openId, openToken);
	}

	public void LogPayment(String iabPurchaseOriginalJson, String iabPurchaseSignature)
	{
		HolaPay.logPayment(UnityPlayer.currentActivity, PlayerId, iabPurchaseOriginalJson, iabPurchaseSignature);
	}

	/**
	 * Sends the key with an empty value.
	 */
	public void Log(String key)
	{
		BeldedorAnalysis.log(UnityPlayer.currentActivity, key, "");
	}

	public void Log(String key, String value)
	{
		BeldedorAnalysis.log(UnityPlayer.currentActivity, key, value);
	}

	public void Count(String key)
	{
		BeldedorAnalysis.count(UnityPlayer.currentActivity, key);
	}
}
