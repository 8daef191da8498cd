/*
 * Runs one Google Play purchase screen for the sku and callback key that TJGooglePurchase.Purchase
 * left in static fields, then reports the result to Unity and closes. onStart requests a buy
 * intent and launches it under request code 1001. onActivityResult verifies the returned purchase,
 * consumes it unless it is on the restore list, reports it and logs it for analytics. flowDestroy
 * records that a result was already sent, so onDestroy sends Failed only when the activity closes
 * without one.
 */
package com.tj.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TJGooglePurchase_BillingActivity extends Activity {

	/**
	 * Set just before finish() once a result message has gone out.
	 */
	boolean flowDestroy = false;

	/**
	 * Same check as in TJGooglePurchase, using the key stored there.
	 */
	private static boolean verifyPurchase(String signedData, String signature)
	{
		if (TJGooglePurchase._base64PublicKey == null || signedData == null || signature == null)
			return false;
		try
		{
			byte[] keyBytes = Base64.decode(TJGooglePurchase._base64PublicKey, Base64.DEFAULT);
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

	protected void onStart() {
		super.onStart();
		try
        {
            // The callback key is passed as the developer payload, so the store returns it in the
            // purchase data that onActivityResult later reads.
            Bundle buyIntentBundle = TJGooglePurchase._IInAppBillingService.getBuyIntent(3, UnityPlayer.currentActivity.getPackageName(), TJGooglePurchase._sku, "inapp", TJGooglePurchase._cbKey);
            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            // With no buy intent, finishing while flowDestroy is false makes onDestroy report
            // Failed.
            if (pendingIntent == null)
            {
                finish();
            }
            else startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001)
        {
            if (resultCode == Activity.RESULT_OK)
            {
				try {
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
					// A purchase whose data or signature does not verify is reported as Failed and
					// is not consumed.
					if (!verifyPurchase(purchaseData, dataSignature))
					{
						UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Failed|" + TJGooglePurchase._cbKey);
						flowDestroy = true;
						finish();
						return;
					}
					JSONObject purchaseDataJsonObj = new JSONObject(purchaseData);
					String sku = purchaseDataJsonObj.getString("productId");

					// Non-consumable items are kept. Other items are consumed and are reported
					// only if consumption returns 0.
					if(TJGooglePurchase.RestoreList.contains(sku))
					{
						UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Purchased|" + purchaseDataJsonObj.optString("developerPayload"));
					}
					else
					{
						int response = TJGooglePurchase._IInAppBillingService.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), purchaseDataJsonObj.optString("purchaseToken"));
						if (response == 0)
						{
							UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Purchased|" + purchaseDataJsonObj.optString("developerPayload"));
						}
					}

					//AppsFlyer
					float price = 0;
					// Price sent with the analytics event, looked up by sku; any sku not listed is
					// logged with price 0.
					switch (sku) {
						case "600060.com.beldedor.ballz.purchase.99":
							price = 0.99f;
							break;
						case "600060.com.beldedor.ballz.purchase.199":
							price = 1.99f;
							break;
						case "600060.com.beldedor.ballz.purchase.299":
							price = 2.99f;
							break;
						case "600060.com.beldedor.ballz.remove.299":
							price = 2.99f;
							break;
					}
					TJAppsFlyer.PurchaseEvent(sku, price);
					// Relies on TJHolaAnalysis.Init having run, since Instance is set there.
					TJHolaAnalysis.Instance.LogPayment(purchaseData, dataSignature);
				}
				catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            } else {
                // The purchase screen was cancelled or did not succeed.
                UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Failed|" + TJGooglePurchase._cbKey);
            }

            flowDestroy = true;
            finish();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Covers paths that close without a message, such as a missing buy intent.
        if(!flowDestroy)
            UnityPlayer.UnitySendMessage("TJSDK", "TJGooglePurchase_OnPayResult", "Purchase|Failed|" + TJGooglePurchase._cbKey);
    }
}
