/*
 * Bridges Unity game code to the Google Play in-app billing service and reports each outcome to
 * the "TJSDK" object through UnitySendMessage as "Action|Status|payload" strings. Init stores the
 * signing key and binds the service, and the service stub is filled in asynchronously once the
 * connection completes. Purchase and Restore need that stub and report Error or Failed until it
 * exists. Purchase first settles items the store already holds; if the requested item is still
 * unsettled, it leaves its sku and callback key in static fields and starts
 * TJGooglePurchase_BillingActivity, which reads them. RestoreList marks items that are kept rather
 * than consumed.
 */
package com.tj.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TJGooglePurchase {

	/**
	 * Base64 X.509 RSA public key set by Init; while it is null, every purchase check fails.
	 */
	public static String _base64PublicKey = null;
	public static ServiceConnection _ServiceConnection = null;
	public static IInAppBillingService _IInAppBillingService = null;
	/**
	 * Item and callback key handed from Purchase to the billing activity, which reads them when it
	 * starts.
	 */
	public static String _sku = null;
	public static String _cbKey = null;

	/**
	 * Skus treated as non-consumable: they are never consumed here, and Restore reports them.
	 */
	public static ArrayList<String> RestoreList = new ArrayList<String>();

	/**
	 * Checks a SHA1withRSA signature over the UTF-8 bytes of the purchase JSON. A null argument, a
	 * bad key or any exception gives false, so the caller skips the purchase instead of throwing.
	 */
	private static boolean verifyPurchase(String signedData, String signature)
	{
		if (_base64PublicKey == null || signedData == null || signature == null)
			return false;
		try
		{
			byte[] keyBytes = Base64.decode(_base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static void Init(String base64PublicKey)
	{
		_base64PublicKey = base64PublicKey;

		// The stub is set only in onServiceConnected, after binding completes asynchronously, so
		// calls made right after Init still see null.
		_ServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				_IInAppBillingService = IInAppBillingService.Stub.asInterface(service);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		// Binding is attempted only when the package manager resolves the Play billing service;
		// otherwise the stub stays null and every call reports an error.
		List<ResolveInfo> resList = UnityPlayer.currentActivity.getPackageManager().queryIntentServices(serviceIntent, 0);

		if(!resList.isEmpty())
		{
			UnityPlayer.currentActivity.bindService(serviceIntent, _ServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void Dispose()
	{
		if(_ServiceConnection != null)
			UnityPlayer.currentActivity.unbindService(_ServiceConnection);
	}

	/**
	 * Replaces the whole list with the given skus.
	 */
	public static void SetRestoreList(int id, String[] rs)
	{
		RestoreList.clear();
		for(int i = 0; i < rs.length; i++){
			RestoreList.add(rs[i]);
		}
	}

	public static void Purchase(String sku, String cbKey)
	{
		// Service not bound yet or not available: report an error with the caller's key.
		if (_IInAppBillingService == null)
		{ // Google Play Service not exist
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Error|" + cbKey);
			return;
		}

		try
		{
			//validate and consume the product
			Bundle r = _IInAppBillingService.getPurchases(3, UnityPlayer.currentActivity.getPackageName(), "inapp", null);
			int code = r.getInt("RESPONSE_CODE");
			if(code == 0)
			{
				ArrayList<String> ownedSkus = r.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = r.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = r.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for(int i = 0; i < ownedSkus.size(); i++)
				{
					String purchaseDataT = purchaseDataList.get(i);
					String skuT = ownedSkus.get(i);
					String signatureT = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;

					// Entries that are unsigned or badly signed are ignored entirely.
					if(!verifyPurchase(purchaseDataT, signatureT))
						continue;

					// An already owned non-consumable counts as bought, so no new purchase flow is
					// started.
					if(RestoreList.contains(skuT))
					{
						if(sku.equals(skuT))
							sku = null;
					}
					else
					{
						// Leftover consumables are consumed so they can be bought again. A
						// leftover that is not the requested sku is reported with its own
						// developer payload, which holds the callback key given when it was
						// bought.
						JSONObject purchaseDataJsonObj = new JSONObject(purchaseDataT);
						int response = _IInAppBillingService.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), purchaseDataJsonObj.optString("purchaseToken"));
						if (response == 0)
						{
							if(sku.equals(skuT))
							{
								sku = null;
							}
							else
							{
								UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Purchased|" + purchaseDataJsonObj.optString("developerPayload"));
							}
						}
						else
						{
							// When consuming the requested item fails, both sku and cbKey are
							// cleared, so the message below reports Purchased with the text "null"
							// as its key.
							if(sku.equals(skuT))
							{
								sku = null;
								cbKey = null;
							}
						}
					}
				}
			}
			// Example: asking for "a" while consumables "a" and "b" are owned, with both consumes
			// returning 0, first sends Purchased with b's payload and then Purchased with the
			// caller's key here; no billing screen opens.
			if(sku == null)
			{
				UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Purchased|" + cbKey);
			}
			else
			{
				// Stored for the billing activity, which reads them in onStart.
				_sku = sku;
				_cbKey = cbKey;
				Intent billingIntent = new Intent(UnityPlayer.currentActivity, TJGooglePurchase_BillingActivity.class);
				UnityPlayer.currentActivity.startActivity(billingIntent);
			}
		}
		catch (RemoteException e1)
		{
			e1.printStackTrace();
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Error|" + cbKey);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Error|" + cbKey);
		}
	}

	public static void Restore()
	{
		if (_IInAppBillingService == null)
		{ // Google Play Service not exist
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Restore|Failed|");
			return;
		}

		try
		{
			// Same owned-items query as in Purchase, but nothing is consumed here.
			Bundle r = _IInAppBillingService.getPurchases(3, UnityPlayer.currentActivity.getPackageName(), "inapp", null);

			int code = r.getInt("RESPONSE_CODE");
			if(code == 0)
			{
				ArrayList<String> ownedSkus = r.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = r.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = r.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for(int i = 0; i < ownedSkus.size(); i++)
				{
					String sku = ownedSkus.get(i);
					String purchaseData = (purchaseDataList != null && i < purchaseDataList.size()) ? purchaseDataList.get(i) : null;
					String signature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;
					if(!verifyPurchase(purchaseData, signature))
						continue;
					// Only verified items on the list are reported, each by its sku. One Completed
					// message follows, even when the query response is not 0.
					if(RestoreList.contains(sku))
					{
						UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Restored|" + sku);
					}
				}
			}
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Restore|Completed|");
		}
		catch (RemoteException e1)
		{
			e1.printStackTrace();
			UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Restore|Failed|");
		}
    }
}
