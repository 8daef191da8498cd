// Stand-in for the Play Store's buy screen: makes the purchase of the sku it was started for when the caller completes it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Started through the BUY_INTENT of {@link StubBilling}. It pays nothing by itself: leaving it
 * (back, or {@link #cancel()}) gives RESULT_CANCELED. {@link #complete(String)} plays the user who
 * pays: the store then owns {@link #getPurchaseData()} signed with the given signature.
 */
public class StubBuyActivity extends Activity {

    static final String EXTRA_PACKAGE = "stub.billing.package";
    static final String EXTRA_SKU = "stub.billing.sku";
    static final String EXTRA_PAYLOAD = "stub.billing.payload";

    private String mSku;
    private String mPurchaseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        mSku = in.getStringExtra(EXTRA_SKU);
        try {
            mPurchaseData = new JSONObject()
                    .put("orderId", "stub." + System.currentTimeMillis())
                    .put("packageName", in.getStringExtra(EXTRA_PACKAGE))
                    .put("productId", mSku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", in.getStringExtra(EXTRA_PAYLOAD))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TextView text = new TextView(this);
        text.setText("Purchase stand-in: " + mSku + " (back cancels)");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }

    /** The purchase JSON the store records when this buy completes. */
    public String getPurchaseData() {
        return mPurchaseData;
    }

    /** The user pays: the store owns the purchase, and the caller gets its JSON and signature. */
    public void complete(String signature) {
        StubBilling.addPurchase(mSku, mPurchaseData, signature);
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", StubBilling.RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", mPurchaseData)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The user backs out: nothing is bought. */
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
