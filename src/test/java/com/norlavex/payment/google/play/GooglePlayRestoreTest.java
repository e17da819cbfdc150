package com.norlavex.payment.google.play;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.norlavex.payment.components.EglsPayment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P2: a paid Google Play purchase left unfinished is found when the app resumes, notified and consumed. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GooglePlayRestoreTest {

    private static String order;

    @Test
    public void a_theServerIssuesAnOrder() {
        Device device = new Device().start();
        device.play("1001@Login_cb@0");
        device.play("tap btn_checkrules_agree");
        device.play("tap btn_signin_guest");
        device.waitScript("Login_cb");
        device.play("1006@Pay_a@60@com.item.gem60@60 Gems@cp1@s1@r1@10@2");
        assertEquals("|1", device.waitScript("Pay_a"));
        order = EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo();
    }

    @Test
    public void b_anUnfinishedPurchaseIsNotifiedAndConsumedOnResume() {
        // the store holds a paid purchase of that order (the app closed before it finished)
        BillingClient store = BillingClient.newBuilder(Device.app()).setListener((r, p) -> { }).enablePendingPurchases().build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }
            public void onBillingServiceDisconnected() { }
        });
        SkuDetails[] sku = new SkuDetails[1];
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("com.item.gem60"))
                .setType(BillingClient.SkuType.INAPP).build(), (r, list) -> sku[0] = list.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.testPaid = true;
        try {
            store.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(sku[0]).setObfuscatedAccountId(order).build());
        } finally {
            BillingClient.testPaid = false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        Device device = new Device().start();
        device.waitFor("the purchase consumed", () -> store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }
}
