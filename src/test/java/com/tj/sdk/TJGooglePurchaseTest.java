/*
 * Tests TJGooglePurchase end to end under Robolectric, with StubBilling bound as the billing
 * service and results read from the messages UnityPlayer collects. Each test starts from setUp's
 * reset of shared static state, calls Init (with or without a resolvable billing service), then
 * Purchase or Restore. A purchase is played through buyFlow, which drives the billing activity and
 * the buy screen and returns the buy screen's result by hand. Signatures come from one RSA key
 * pair whose public half is given to Init.
 */
package com.tj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.android.vending.billing.StubBilling;
import com.android.vending.billing.StubBuyActivity;
import com.hola.pay.HolaPay;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TJGooglePurchaseTest {

    /**
     * Expected messages are this prefix plus "Action|Result|payload", with the developer payload
     * or sku last.
     */
    private static final String PAY = "TJSDK TJGooglePurchase_OnPayResult ";

    private Application app;
    /**
     * Static and null-checked, so one key pair is generated and reused by every test in the run.
     */
    private static KeyPair keys;

    /**
     * Clears every static that survives between tests; the billing service field is nulled so a
     * binding from an earlier test cannot answer this one.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages().clear();
        StubBilling.reset();
        HolaPay.reset();
        TJGooglePurchase._IInAppBillingService = null;
        TJGooglePurchase.RestoreList.clear();
        new TJHolaAnalysis().Init();
        if (keys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys = gen.generateKeyPair();
        }
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes without line breaks, matching the
     * public key format init passes in.
     */
    private String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    private void init() {
        // The public key goes in as its X.509 encoding, Base64 without line breaks.
        TJGooglePurchase.Init(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Running the main looper delivers a bind made by Init before the test calls Purchase.
        ShadowLooper.idleMainLooper();
    }

    /** The Play Store's billing service resolves to the stand-in, then Init binds it. */
    private void initWithPlayStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.android.vending";
        ri.serviceInfo.name = "BillingService";
        // The intent must resolve to a service, or there is nothing to bind and Purchase reports
        // Error.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new StubBilling(app));
        init();
    }

    /** Runs the billing activity Purchase started; the user acts on the buy screen, its result goes back. */
    private void buyFlow(Consumer<StubBuyActivity> user) {
        // Purchase starts the billing activity from the current Unity activity, checked by class
        // name.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        assertEquals(TJGooglePurchase_BillingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TJGooglePurchase_BillingActivity> billing =
                Robolectric.buildActivity(TJGooglePurchase_BillingActivity.class, started).setup();
        // The billing activity launches the buy PendingIntent for a result; its request code is
        // needed to hand that result back.
        ShadowActivity.IntentSenderRequest request = shadowOf(billing.get()).getLastIntentSenderRequest();
        // The PendingIntent start is recorded on the application, so the buy screen is built from
        // there.
        StubBuyActivity buy = Robolectric.buildActivity(StubBuyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        user.accept(buy);
        assertTrue(buy.isFinishing());
        // Robolectric does not route results between activities, so the buy screen's code and data
        // are passed back here.
        shadowOf(billing.get()).callOnActivityResult(request.requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        assertTrue(billing.get().isFinishing());
        billing.pause().stop().destroy();
    }

    /**
     * Token and payload are set per call, because consumePurchase matches owned entries by token.
     */
    private String ownedPurchase(String sku, String token, String payload) throws Exception {
        String data = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", payload).toString();
        StubBilling.addPurchase(sku, data, sign(data));
        return data;
    }

    @Test
    public void purchaseWithoutPlayStoreReportsError() {
        // No resolve info is registered, so no service is bound.
        init();
        TJGooglePurchase.Purchase("gems", "key1");
        assertEquals(Collections.singletonList(PAY + "Purchase|Error|key1"), UnityPlayer.messages());
    }

    @Test
    public void cancelledBuyReportsFailedOnce() {
        initWithPlayStore();
        TJGooglePurchase.Purchase("gems", "key2");
        // Nothing is reported while the buy screen is open; the result comes only after buyFlow.
        assertEquals(0, UnityPlayer.messages().size());
        buyFlow(StubBuyActivity::cancel);
        assertEquals(Collections.singletonList(PAY + "Purchase|Failed|key2"), UnityPlayer.messages());
        assertEquals(0, StubBilling.ownedSkus().size());
    }

    @Test
    public void signedPurchaseIsVerifiedConsumedAndReported() {
        initWithPlayStore();
        TJGooglePurchase.Purchase("gems", "payload3");
        String[] data = new String[1];
        buyFlow(buy -> {
            data[0] = buy.getPurchaseData();
            try {
                buy.complete(sign(data[0]));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Collections.singletonList(PAY + "Purchase|Purchased|payload3"), UnityPlayer.messages());
        assertEquals(0, StubBilling.ownedSkus().size());
        // Index 1 of a recorded payment holds the purchase JSON.
        assertEquals(data[0], HolaPay.payments().get(0)[1]);
    }

    @Test
    public void purchaseWithBadSignatureFails() {
        initWithPlayStore();
        TJGooglePurchase.Purchase("gems", "key4");
        // A signature of the right length that does not verify against the purchase data.
        buyFlow(buy -> buy.complete(Base64.encodeToString(new byte[128], Base64.NO_WRAP)));
        assertEquals(Collections.singletonList(PAY + "Purchase|Failed|key4"), UnityPlayer.messages());
        // not consumed, and no payment logged
        assertEquals(Collections.singletonList("gems"), StubBilling.ownedSkus());
        assertEquals(0, HolaPay.payments().size());
    }

    @Test
    public void purchaseSettlesOwnedPurchasesFirst() throws Exception {
        initWithPlayStore();
        // Per the comments below, "noads" is then treated as non-consumable and delivered without
        // being consumed.
        TJGooglePurchase.SetRestoreList(0, new String[]{"noads"});
        ownedPurchase("coins", "t1", "old");
        ownedPurchase("noads", "t2", "");
        // a leftover consumable of another sku is consumed and delivered with its own payload
        TJGooglePurchase.Purchase("gems", "key5");
        assertEquals(Collections.singletonList(PAY + "Purchase|Purchased|old"), UnityPlayer.messages());
        assertEquals(Collections.singletonList("noads"), StubBilling.ownedSkus());
        // Drains the buy flow started for "gems" so the assertNull below sees only what the
        // "noads" call started.
        shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // an owned non-consumable counts as bought: no buy flow, not consumed
        TJGooglePurchase.Purchase("noads", "key6");
        assertEquals(PAY + "Purchase|Purchased|key6", UnityPlayer.messages().get(1));
        org.junit.Assert.assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
        assertEquals(Collections.singletonList("noads"), StubBilling.ownedSkus());
    }

    @Test
    public void restoreReportsVerifiedRestoreItems() throws Exception {
        // Before Init, Restore reports Failed with an empty payload; after binding, it reports
        // Completed.
        TJGooglePurchase.Restore();
        initWithPlayStore();
        TJGooglePurchase.Restore();
        assertEquals(Arrays.asList(PAY + "Restore|Failed|", PAY + "Restore|Completed|"), UnityPlayer.messages());

        UnityPlayer.messages().clear();
        TJGooglePurchase.SetRestoreList(0, new String[]{"noads", "vip"});
        ownedPurchase("noads", "t1", "");
        // Signed over different JSON, so "vip" fails verification; "coins" is not in the restore
        // list, so only "noads" is reported Restored.
        StubBilling.addPurchase("vip", "{\"productId\":\"vip\"}", sign("{\"productId\":\"other\"}"));
        ownedPurchase("coins", "t3", "");
        TJGooglePurchase.Restore();
        assertEquals(Arrays.asList(PAY + "Purchase|Restored|noads", PAY + "Restore|Completed|"), UnityPlayer.messages());
    }
}
