/*
 * Runs the purchase command 1006 end to end on a started Device and reads the pay script's
 * "order|code" data through waitScript. Methods run in name order because b_ stores its unpaid
 * Google Play order in the static unpaidOrder, and c_ then places a paid store purchase for that
 * order before starting the app. Tests that need another pay channel or area set it with
 * Device.meta before start. BillingClient.testPaid is a static flag, so each test that sets it
 * resets it in finally.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.norlavex.game.components.EglsGame;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.host.Device;
import stubs.host.Engine;
import tallarex.mob.ggplay.zhanhunru.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1 and P2: purchase 1006 → role info → purchase screen → the channel of the pay type → the server
 * stand-in's order → the channel's stand-in (unpaid) → the pay script "order|code"; a paid Google
 * Play purchase left unfinished is notified and consumed at the next start.
 * The manifest's area is TW and its pay channel Google; a test sets others with Device.meta before
 * its start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

    /**
     * The leading @ joins the item to the script name. The fields are the amount, product id, name
     * and cp value, followed by further values that include the role id r1 checked in b_. a_
     * empties the name to get a refusal.
     */
    private static final String ITEM = "@60@com.item.gem60@60 Gems@cp1@s1@r1@10@2";

    /**
     * Replaced by start in each test, and every helper reads it, so no helper may run before
     * start.
     */
    private Device device;
    /** b_'s unpaid Google Play order, which c_ finds paid in the store. */
    private static String unpaidOrder;

    private void start(boolean login) {
        device = new Device().start();
        if (login) login();
    }

    private void login() {
        // With a stored user record, 1001 logs in again without the agreement and sign-in screens,
        // so the taps are played only when no record exists.
        if (!EglsNative.isHaveUserRecord()) {
            device.play("1001@Login_cb@0");
            device.play("tap btn_checkrules_agree");
            device.play("tap btn_signin_guest");
            // Waiting for Login_cb makes the login finish before any purchase command is sent.
            device.waitScript("Login_cb");
        }
    }

    /** 1006 with the usual item; the pay script's data. */
    private String pay(String script) {
        device.play("1006@" + script + ITEM);
        return device.waitScript(script);
    }

    private static String tip(int id) {
        return Device.app().getString(id);
    }

    private void assertRefused(String command, int tipId) {
        // Counting toasts before and after proves the command showed exactly one toast. The
        // front-screen check proves that no purchase screen opened.
        int toasts = ShadowToast.shownToastCount();
        device.play(command);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(tip(tipId), ShadowToast.getTextOfLatestToast());
        assertTrue(device.front() instanceof MainActivity);
    }

    @Test
    public void a_refusalsShowATipAndStartNoPurchase() {
        start(false);
        // Before login the purchase is refused with tip 78. After login, the item with an empty
        // name is refused with tip 45.
        assertRefused("1006@Pay_r1" + ITEM, R.string.egls_agp_sys_tip_78);
        login();
        assertRefused("1006@Pay_r4@60@com.item.gem60@@cp1@s1@r1@10@2", R.string.egls_agp_sys_tip_45);
        device.settle();
        // Engine.received() holds what the game side got, and no Pay_r script may appear there, so
        // neither refusal called back.
        assertFalse(Engine.received().contains("script Pay_r"));
    }

    @Test
    public void b_googlePlayCancelsUnpaidAndFinishesPaidThroughTheNotify() {
        start(true);
        // An unpaid purchase answers an empty order before the bar and code 1.
        assertEquals("|1", pay("Pay_gp1"));
        // Kept in a static field for c_, which runs after this test in name order.
        unpaidOrder = EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo();
        // the role info reached the purchase
        assertEquals("r1", EglsPlatformHelper.getInstance().getLastAccount().getRoleId());

        // testPaid makes the billing flow pay. The finally resets it because the static flag would
        // otherwise carry into later tests.
        BillingClient.testPaid = true;
        try {
            String paid = pay("Pay_gp2");
            // A paid purchase answers a 20-digit order and code 0. The assertion message shows the
            // actual data if it fails.
            assertTrue(paid, paid.matches("\\d{20}\\|0"));
        } finally {
            BillingClient.testPaid = false;
        }
        // The notify URL in the log shows that the paid purchase went through sendPurchaseNotify.
        assertTrue(logged("sendPurchaseNotify():notifyUrl = http://127.0.0.1:18080/paycenter/google/notify"));
    }

    @Test
    public void c_anUnfinishedGooglePlayPurchaseIsNotifiedAndConsumedOnTheNextStart() {
        // the store holds a paid purchase of b_'s order: the app closed before it finished
        BillingClient store = BillingClient.newBuilder(Device.app()).setListener((r, p) -> { }).enablePendingPurchases().build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }
            public void onBillingServiceDisconnected() { }
        });
        SkuDetails[] sku = new SkuDetails[1];
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("com.item.gem60"))
                .setType(BillingClient.SkuType.INAPP).build(), (r, list) -> sku[0] = list.get(0));
        // Idling the main looper runs the queued connection and SKU query callbacks, so sku[0] is
        // set before the billing flow starts.
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.testPaid = true;
        try {
            store.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(sku[0]).setObfuscatedAccountId(unpaidOrder).build());
        } finally {
            BillingClient.testPaid = false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one unconsumed purchase must exist before the app starts, so the empty list
        // afterwards can only come from the app consuming it.
        assertEquals(1, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        start(false);
        device.waitFor("the purchase consumed", () -> store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void d_myCardSdkScreenCancels() {
        // Set before start so the app reads pay channel 3 during its startup.
        Device.meta("EGLS_PAY_CHANNEL", "3");
        start(true);
        assertEquals("|2", pay("Pay_mycard"));
        assertTrue(logged("StartPayActivityForResult(false,MC"));
    }

    @Test
    public void d_gashScreenCancels() {
        Device.meta("EGLS_PAY_CHANNEL", "5");
        start(true);
        assertEquals("|2", pay("Pay_gash"));
    }

    @Test
    public void d_adyenCheckoutCancels() {
        Device.meta("EGLS_PUBLISHMENT_AREA", "0");   // a session for the order, its checkout screen cancels
        Device.meta("EGLS_PAY_CHANNEL", "6");
        start(true);
        // The canceled checkout answers code 1, while the refused payment below answers code 2.
        assertEquals("|1", pay("Pay_adyen"));
        assertTrue(logged("AdyenHelper -> onAtivityResult():requestCode = " + AdyenHelper.REQUEST_CODE_CHECKOUT));
        // a checkout that answers OK with a refused payment inside
        EglsGame.payCallbackScript = "Pay_adyen_refused";
        // A null activity is passed, with RESULT_OK and a resultCode of Refused in the extras.
        AdyenHelper.getInstance().onActivityResult(null, AdyenHelper.REQUEST_CODE_CHECKOUT, Activity.RESULT_OK,
                new Intent().putExtra("resultCode", "Refused"));
        assertEquals("|2", device.waitScript("Pay_adyen_refused"));
    }

    @Test
    public void d_oneStorePurchaseScreenCancels() {
        Device.meta("EGLS_PUBLISHMENT_AREA", "3");
        Device.meta("EGLS_PAY_CHANNEL", "4");
        start(true);
        assertEquals("|1", pay("Pay_onestore"));
    }

    @Test
    public void e_cnBasePageAlipayWeChatAndClose() {
        Device.meta("EGLS_PUBLISHMENT_AREA", "1");
        Device.meta("EGLS_PAY_CHANNEL", "1");
        start(true);
        device.play("1006@Pay_ali" + ITEM);
        device.play("tap ib_pay_alipay");               // Alipay answers 6001
        assertEquals("|2", device.waitScript("Pay_ali"));
        device.play("1006@Pay_wx" + ITEM);
        device.play("tap ib_pay_wechat");               // WeChat's entry activity: canceled
        assertEquals("|1", device.waitScript("Pay_wx"));
        assertTrue(logged("WXPayEntryActivity -> onResp()"));
        device.play("1006@Pay_close" + ITEM);
        device.play("tap ib_pay_close");                // closing the page cancels
        assertEquals("|1", device.waitScript("Pay_close"));
    }

    @Test
    public void f_webPayOpensTheBrowserWithItsStep() {
        start(true);
        // Each pair holds the pay type passed to eglsPurchase and the step ordinal the browser
        // must receive as clientAction: 1 goes with MYCARD_WEB_PAY, 2 with EC_WEB_PAY and 3 with
        // EB_WEB_PAY.
        int[][] flags = {{1, Action.Step.MYCARD_WEB_PAY.ordinal()}, {2, Action.Step.EC_WEB_PAY.ordinal()}, {3, Action.Step.EB_WEB_PAY.ordinal()}};
        for (int[] f : flags) {
            // The script is set directly because eglsPurchase is called without the 1006 command
            // that would otherwise name it.
            EglsGame.payCallbackScript = "Pay_web" + f[0];
            EglsPlatform.Payment.eglsPurchase(device.front(), "60", "com.item.gem60", "60 Gems", "cp1", f[0]);
            device.waitFor("the browser", () -> device.front() instanceof EglsBrowserAcitivity);
            Activity browser = device.front();
            assertEquals(f[1], browser.getIntent().getIntExtra("clientAction", -1));
            // The url extra must start with the paycenter path on the local server.
            assertTrue(browser.getIntent().getStringExtra("url").startsWith("http://127.0.0.1:18080/paycenter/"));
            device.play("back");                          // left before the pay page's end
            assertEquals("|1", device.waitScript("Pay_web" + f[0]));
        }
    }

    /**
     * Searches every captured Robolectric log message for the given substring and skips messages
     * that are null.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }
}
