package com.tj.sdk;

import com.beldedor.channel.BeldedorAnalysis;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchase attribution. The attribution service itself is outside the SDK, so each purchase is
 * recorded through the analytics channel as a "purchase" event with its sku and price.
 */
public class TJAppsFlyer
{
	public static void PurchaseEvent(String sku, float price)
	{
		Map<String, String> event = new HashMap<String, String>();
		event.put("sku", sku);
		// Float text, for example 0.99f gives "0.99".
		event.put("price", String.valueOf(price));
		// The event key is always "purchase", with sku and price as its params.
		BeldedorAnalysis.log(UnityPlayer.currentActivity, "purchase", event);
	}
}
