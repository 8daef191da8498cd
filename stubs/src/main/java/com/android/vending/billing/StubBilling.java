// Stand-in for the Play Store's billing service: keeps the owned purchases in memory; owns nothing until a purchase is made.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bind it in place of the Play Store's service (a test hands an instance to the bind call). It
 * answers unpaid: nothing is owned until the buy screen ({@link StubBuyActivity}) completes or a
 * test calls {@link #addPurchase}.
 */
public class StubBilling extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Each entry: sku, purchase JSON, signature. */
    private static final List<String[]> OWNED = new ArrayList<>();

    private final Context mContext;

    public StubBilling(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The store records a purchase of sku (its JSON and the JSON's signature). */
    public static synchronized void addPurchase(String sku, String purchaseDataJson, String signature) {
        OWNED.add(new String[]{sku, purchaseDataJson, signature});
        System.out.println("StubBilling owns " + sku + " " + purchaseDataJson);
    }

    /** Skus owned now, in purchase order. */
    public static synchronized List<String> ownedSkus() {
        List<String> skus = new ArrayList<>();
        for (String[] p : OWNED) {
            skus.add(p[0]);
        }
        return skus;
    }

    /** Forgets every purchase (between tests). */
    public static synchronized void reset() {
        OWNED.clear();
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (StubBilling.class) {
            for (String[] p : OWNED) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (StubBilling.class) {
            for (Iterator<String[]> it = OWNED.iterator(); it.hasNext(); ) {
                String[] p = it.next();
                if (purchaseToken != null && purchaseToken.equals(tokenOf(p[1]))) {
                    it.remove();
                    System.out.println("StubBilling consumed " + p[0]);
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String tokenOf(String purchaseDataJson) {
        try {
            return new JSONObject(purchaseDataJson).optString("purchaseToken");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (ownedSkus().contains(sku)) {
            b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return b;
        }
        Intent buy = new Intent(mContext, StubBuyActivity.class)
                .putExtra(StubBuyActivity.EXTRA_PACKAGE, packageName)
                .putExtra(StubBuyActivity.EXTRA_SKU, sku)
                .putExtra(StubBuyActivity.EXTRA_PAYLOAD, developerPayload);
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }
}
